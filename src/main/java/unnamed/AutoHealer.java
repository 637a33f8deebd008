package unnamed;

public final class AutoHealer extends Skill {

    private int threshold;
    public static int checkInterval = 60;

    public static int healPercent;

    public static int healAmount;

    static {
        healPercent = 3;
        healAmount = 5;
    }

    public AutoHealer(Actor owner) {
        super((byte) 1, owner);
    }

    public final void begin() {
        threshold = owner.getMaxHp() * healPercent / 100;
    }

    public final void tickCharge() {
        super.tickCharge();
        if (charge % checkInterval == 0) {
            owner.onHit(threshold);
            if (!owner.isChanting() && owner.getEnergy() == 100) {
                owner.drainEnergy(healAmount);
            }
        }
    }
}
