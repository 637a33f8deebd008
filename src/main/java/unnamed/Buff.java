/*
 * Rage effect: begin adds percentScale percent of the owner's base stats 2 and 4 to its current
 * stats and remembers the amounts, and end subtracts those same amounts and clears rage. For
 * example, a base of 40 at scale 50 adds 20.
 */
package unnamed;

// 狂暴状态
public final class Buff extends Skill {
    public static byte percentScale; // 效果值比例
    private int attackBonus; // 狂暴时临时增加的第2项属性
    private int magicBonus; // 狂暴时临时增加的第4项属性

    public Buff(Actor actor) {
        super((byte) 0, actor);
    }

    public final void begin() {
        attackBonus = this.owner.getBaseStats()[2] * percentScale / 100;
        magicBonus = this.owner.getBaseStats()[4] * percentScale / 100;
        this.owner.getStats()[2] += attackBonus;
        this.owner.getStats()[4] += magicBonus;
    }

    public final void end() {
        this.owner.getStats()[2] -= attackBonus;
        this.owner.getStats()[4] -= magicBonus;
        this.owner.clearRage();
    }
}
