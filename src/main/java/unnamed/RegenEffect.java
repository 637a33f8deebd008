/*
 * A skill that heals its owner by a fixed share of max HP at regular charge intervals.
 */
package unnamed;

public final class RegenEffect extends Skill {
    public static int healPercent = 10;
    public static int healInterval = 60;
    private int healAmount;

    public RegenEffect(Actor owner) {
        super((byte)8, owner);
        // Fixed at creation with integer division: max HP 250 at 10 percent gives 25, and max HP 9
        // gives 0.
        this.healAmount = owner.getMaxHp() * healPercent / 100;
    }

    public final void tickCharge() {
        super.tickCharge();
        // Heals whenever the charge, after the superclass update, is a multiple of healInterval.
        if (this.charge % healInterval == 0) {
            owner.onHeal(this.healAmount);
        }
    }
}
