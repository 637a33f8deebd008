/*
 * Effect that yields an arithmetic sequence: each evaluate returns kind plus the running offset,
 * then adds stepSize, so kind 5 with step 3 gives 5, 8, 11 until update resets it.
 */
package unnamed;

public final class IncrementSequence extends Effect
{
	private int stepSize;
	private int currentValue;
	
	public IncrementSequence(int kind, int stepSize )
	{
		super( kind );
		this.stepSize = stepSize;
		currentValue = 0;
	}
	
	public final Effect copy()
	{
		return( new IncrementSequence( kind, stepSize ) );
	}
	
	public final int evaluate(Actor actor)
	{
		int result = kind + currentValue;
		currentValue += stepSize;
		return( result );
	}
	
	// restart the sequence.
	public final void update()
	{
		currentValue = 0;
	}
}
