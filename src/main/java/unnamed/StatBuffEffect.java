/*
 * Holds an effect value that grows with the share of health the actor has lost. copy returns this
 * same instance, so every holder shares it.
 */
package unnamed;

public final class StatBuffEffect extends Effect
{
    private int divisor;
    private int multiplier;

    public StatBuffEffect(int kind, int divisor, int multiplier)
    {
        super(kind);
        this.divisor = divisor;
        this.multiplier = multiplier;
    }

    public final Effect copy()
    {
        return this;
    }

    public final int evaluate(Actor actor)
    {
        // Integer steps in order: percent lost, divided by divisor, times multiplier, plus kind. For
        // example, max 100, hp 40, divisor 10 and multiplier 5 give 60 / 10 × 5 = 30, plus kind.
        return kind + (actor.getMaxHp() - actor.getHp()) * 100 / actor.getMaxHp() / divisor * multiplier;
    }

    public final void update()
    {
    }
}
