/*
 * Skill that, every checkInterval charge ticks, passes a fixed share of the owner's max HP to
 * onHit. It also drains energy when the owner is not chanting and energy is exactly 100.
 */
package unnamed;

public final class AutoHealer extends Skill {

    private int damage;
    public static int checkInterval = 60;

    public static int damagePercent;

    public static int energyLoss;

    static {
        damagePercent = 3;
        energyLoss = 5;
    }

    public AutoHealer(Actor owner) {
        super((byte) 1, owner);
    }

    public final void begin() {
        // Set once in begin with integer division, so 3% of 250 max HP gives 7.
        damage = owner.getMaxHp() * damagePercent / 100;
    }

    public final void tickCharge() {
        super.tickCharge();
        if (charge % checkInterval == 0) {
            owner.onHit(damage);
            if (!owner.isChanting() && owner.getEnergy() == 100) {
                owner.drainEnergy(energyLoss);
            }
        }
    }
}
