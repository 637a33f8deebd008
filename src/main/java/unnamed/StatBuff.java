package unnamed;

public final class StatBuff extends TimedBuff
{
	private byte statIndex;// Stat changed by this buff
	private byte percent;// Buff amount percent
	private int appliedAmount;// Amount taken by remove() and given back by apply()
	
	/**
	 * Buff without a time limit.
	 * @param kpi 
	 * @param percent 
	 */
	public StatBuff(final byte kpi, final byte percent)
	{
		statIndex = kpi;
		this.percent = percent;
	}
	
	/**
	 * Buff with a time limit.
	 * @param kpi 
	 * @param percent 
	 * @param level 
	 */
	public StatBuff(final byte kpi, final byte percent, final int level)
	{
		super(level);
		statIndex = kpi;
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
	
	public final int getTarget()
	{
		return statIndex;
	}
	
	public final void apply(final Actor o)
	{
		o.getStats()[statIndex] += appliedAmount;
	}
	
	public final void remove(final Actor o)
	{
		appliedAmount = o.getStats()[statIndex]
				* percent / 100;
		o.getStats()[statIndex] -= appliedAmount;
	}
}
