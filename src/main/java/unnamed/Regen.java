package unnamed;

// 中毒状态: every interval ticks the owner loses percent of its max HP
public final class Regen extends Skill {

    public static int interval = 60;

    public static int percent = 5;

    private int damage;

    public Regen(Actor owner) {
        super((byte) 5, owner);
    }

    public final void begin() {
        damage = owner.getMaxHp() * percent / 100;
    }

    public final void tickCharge() {
        super.tickCharge();
        if (charge % interval == 0) {
            owner.onHit(damage);
        }
    }
}
