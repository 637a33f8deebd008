package unnamed;

/**
 * Action 13 (增强): raises a stat of each living target by a percent, for a time or without a
 * limit; the mirror of StatBuff.
 */
public final class PercentBuff extends TimedBuff
{
    private byte statIndex;// Stat changed by this buff
    private byte percent;// Buff amount percent
    private int appliedAmount;// Amount given by apply() and taken back by undo()

    /**
     * Buff without a time limit.
     */
    public PercentBuff(final byte stat, final byte percent)
    {
        statIndex = stat;
        this.percent = percent;
    }

    /**
     * Buff with a time limit.
     */
    public PercentBuff(final byte stat, final byte percent, final int duration)
    {
        super(duration);
        statIndex = stat;
        this.percent = percent;
    }

    public final BattleAction copy()
    {
        PercentBuff r;
        if (infinite)
        {
            r = new PercentBuff(statIndex, percent);
        }
        else
        {
            r = new PercentBuff(statIndex, percent, capacity / 20);
        }
        r.owner = owner;
        return r;
    }

    public final boolean isDone()
    {
        return true;
    }

    public final void execute()
    {
        if (hasSingleTarget)
        {
            applyToOne(singleTarget);
        }
        else
        {
            for (int i = 0; i < targets.length; i++)
            {
                if (targets[i] == null)
                    continue;
                applyToOne(targets[i]);
            }
        }
    }

    private void applyToOne(final Actor o)
    {
        if (o == null
                || o.getHp() <= 0)
            return;// Skip missing or dead targets
        o.addTrigger((PercentBuff) copy());
    }

    // boosts are keyed apart from StatBuff's weakenings of the same stat
    public final int getKey()
    {
        return statIndex + 8;
    }

    public final void undo(final Actor o)
    {
        o.getStats()[statIndex] -= appliedAmount;
    }

    public final void apply(final Actor o)
    {
        appliedAmount = o.getStats()[statIndex]
                * percent / 100;
        o.getStats()[statIndex] += appliedAmount;
    }
}
