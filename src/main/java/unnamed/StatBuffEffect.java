/*
 * Holds an effect value that grows with the share of health the actor has lost. copy returns this
 * same instance, so every holder shares it.
 */
package unnamed;

public final class StatBuffEffect extends Effect
{
    private int multiplier;
    private int scale;

    public StatBuffEffect(int kind, int multiplier, int scale)
    {
        super(kind);
        this.multiplier = multiplier;
        this.scale = scale;
    }

    public final Effect copy()
    {
        return this;
    }

    public final int evaluate(Actor actor)
    {
        // Integer steps in order: percent lost, divided by multiplier, times scale, plus kind. For
        // example, max 100, hp 40, multiplier 10 and scale 5 give 60 / 10 × 5 = 30, plus kind.
        return kind + (actor.getMaxHp() - actor.getHp()) * 100 / actor.getMaxHp() / multiplier * scale;
    }

    public final void update()
    {
    }
}
