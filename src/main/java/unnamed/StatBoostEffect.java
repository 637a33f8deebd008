/*
 * A skill that changes its owner's stats at indices 3, 5 and 7 by strPercent, defPercent and
 * spdPercent of their base values (30, 30 and -20 by default) between begin and end.
 */
package unnamed;

public final class StatBoostEffect
extends Skill {
    /**
     * Field initializers run after the Skill constructor, so the amounts come from base stats at
     * creation: base 50 gives +15, and base 7 at index 7 gives -1 because integer division
     * truncates toward zero.
     */
    private int strBonus = owner.getBaseStats()[3] * StatBoostEffect.strPercent / 100;
    private int defBonus = owner.getBaseStats()[5] * StatBoostEffect.defPercent / 100;
    private int spdBonus = owner.getBaseStats()[7] * StatBoostEffect.spdPercent / 100;
    public static int strPercent = 30;
    public static int defPercent = 30;
    public static int spdPercent = -20;

    public StatBoostEffect(Actor owner) {
        super((byte)3, owner);
    }

    public final void begin() {
        owner.getStats()[3] += this.strBonus;
        owner.getStats()[5] += this.defBonus;
        owner.getStats()[7] += this.spdBonus;
    }

    /**
     * Subtracts the stored amounts, undoing exactly what begin added.
     */
    public final void end() {
        owner.getStats()[3] -= this.strBonus;
        owner.getStats()[5] -= this.defBonus;
        owner.getStats()[7] -= this.spdBonus;
    }
}
