package unnamed;

public final class StatBoostEffect
extends Skill {
    private int strBonus = StatModifier.getStats()[3] * StatBoostEffect.strPercent / 100;
    private int defBonus = StatModifier.getStats()[5] * StatBoostEffect.defPercent / 100;
    private int spdBonus = StatModifier.getStats()[7] * StatBoostEffect.spdPercent / 100;
    public static int strPercent = 30;
    public static int defPercent = 30;
    public static int spdPercent = -20;

    public StatBoostEffect(Actor owner) {
        super((byte)3, owner);
    }

    public final void begin() {
        StatModifier.getStats()[3] += this.strBonus;
        StatModifier.getStats()[5] += this.defBonus;
        StatModifier.getStats()[7] += this.spdBonus;
    }

    public final void end() {
        StatModifier.getStats()[3] -= this.strBonus;
        StatModifier.getStats()[5] -= this.defBonus;
        StatModifier.getStats()[7] -= this.spdBonus;
    }
}
