package unnamed;

public final class StatBuff extends TimedBuff
{
	private byte statIndex;// Stat changed by this buff
	private byte percent;// Buff amount percent
	private int appliedAmount;// Amount taken by apply() and given back by undo()
	
	/**
	 * Buff without a time limit.
	 * @param stat 
	 * @param percent 
	 */
	public StatBuff(final byte stat, final byte percent)
	{
		statIndex = stat;
		this.percent = percent;
	}
	
	/**
	 * Buff with a time limit.
	 * @param stat 
	 * @param percent 
	 * @param duration 
	 */
	public StatBuff(final byte stat, final byte percent, final int duration)
	{
		super(duration);
		statIndex = stat;
		this.percent = percent;
	}
	
	public final BattleAction copy()
	{
		StatBuff r;
		if(infinite)
		{
			r = new StatBuff(statIndex, percent);
		}else
		{
			r = new StatBuff(statIndex, percent, capacity / 20);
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
		if(hasSingleTarget)
		{
			applyToOne(singleTarget);
		}else
		{
			for(int i = 0; i < targets.length; i++)
			{
				if(targets[i] == null)
					continue;
				applyToOne(targets[i]);
			}
		}
	}
	
	private void applyToOne(final Actor o)
	{
		if(o == null
				|| o.getHp() <= 0)
			return;// Skip missing or dead targets
		o.addTrigger((StatBuff)copy());
	}
	
	public final int getKey()
	{
		return statIndex;
	}
	
	public final void undo(final Actor o)
	{
		o.getStats()[statIndex] += appliedAmount;
	}
	
	public final void apply(final Actor o)
	{
		appliedAmount = o.getStats()[statIndex]
				* percent / 100;
		o.getStats()[statIndex] -= appliedAmount;
	}
}
