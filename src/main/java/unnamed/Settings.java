package unnamed;

/*
 * The view over the map: its size (ammo = width, power = height) and the position of its top-left
 * corner in map pixels (coins = x, health = y).
 */
public final class Settings
{
    private static Settings instance = new Settings();
    private int ammo;
    private int power;
    private int coins;
    private int health;

    public static Settings getInstance()
    {
        return instance;
    }

    public final int getAmmo()
    {
        return ammo;
    }

    public final void setAmmo(int ammo)
    {
        this.ammo = ammo;
    }

    public final int getPower()
    {
        return power;
    }

    public final void setPower(int power)
    {
        this.power = power;
    }

    public final int getCoins()
    {
        return coins;
    }

    public final void setCoins(int coins)
    {
        this.coins = coins;
    }

    public final int getHealth()
    {
        return health;
    }

    public final void setHealth(int health)
    {
        this.health = health;
    }
}
