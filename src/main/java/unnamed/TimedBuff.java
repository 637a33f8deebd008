package unnamed;

/**
 * A stat change that an action puts on an actor for a time, or for the rest of the battle.
 * Actor.addTrigger calls apply() to make it take effect, updateEffects ticks it and calls
 * undo() to give the change back once it has run out.
 */
public abstract class TimedBuff extends BattleAction
{
    protected boolean infinite;

    // duration in ticks
    protected int capacity;

    private int elapsed;

    /**
     * Without a time limit.
     */
    public TimedBuff()
    {
        infinite = true;
    }

    /**
     * Lasts sec units of 20 ticks.
     */
    public TimedBuff(int sec)
    {
        infinite = false;
        capacity = sec * 20;
    }

    public final void tick()
    {
        if (!infinite && elapsed < capacity)
        {
            elapsed++;
        }
    }

    public final boolean isExpired()
    {
        return !infinite && elapsed >= capacity;
    }

    // the same change put on again starts its time anew
    public final void reset()
    {
        elapsed = 0;
    }

    /**
     * Key of the change; Actor.addTrigger refreshes a trigger with the same key instead of adding
     * a second one.
     */
    public abstract int getKey();

    // takes effect on the actor
    public abstract void apply(Actor o);

    // gives the change back
    public abstract void undo(Actor o);
}
