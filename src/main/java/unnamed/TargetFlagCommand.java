/*
 * Battle action that makes its target copy state from target2 under flag, then waits until the
 * target reaches state 1; copies share the same target2.
 */
package unnamed;

public final class TargetFlagCommand extends BattleAction
{
	private boolean  flag;
	private Actor target2;

	public TargetFlagCommand(boolean flag, Actor target2)
	{
		this.flag = flag;
		this.target2 =  target2;
	}

	public final BattleAction copy()
	{
		return( new TargetFlagCommand( flag, target2 ) );
	}

	public final void execute()
	{
		target.copyStateFrom( flag, target2 );
	}

	public final boolean isDone()
	{
		if ( target.getState() == 1 )
		{
			return( true );
		}
		return( false );
	}
}
