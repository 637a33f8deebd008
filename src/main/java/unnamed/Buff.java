package unnamed;

// 狂暴状态
public final class Buff extends Skill {
    public static byte percentScale; // 效果值比例
    private int hpBonus; // 狂暴时临时增加的第2项属性
    private int mpBonus; // 狂暴时临时增加的第4项属性

    public Buff(Actor actor) {
        super((byte) 0, actor);
    }

    public final void begin() {
        hpBonus = this.owner.getBaseStats()[2] * percentScale / 100;
        mpBonus = this.owner.getBaseStats()[4] * percentScale / 100;
        this.owner.getStats()[2] += hpBonus;
        this.owner.getStats()[4] += mpBonus;
    }

    public final void end() {
        this.owner.getStats()[2] -= hpBonus;
        this.owner.getStats()[4] -= mpBonus;
        this.owner.clearRage();
    }
}
