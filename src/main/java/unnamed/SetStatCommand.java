/*
 * Battle action that starts a chant of ticks length on its target, found by name when one is
 * given, and finishes once energy reaches 100 while the chant holds.
 */
package unnamed;

public final class SetStatCommand extends BattleAction
{
	private short ticks;
	private String targetName; 
	
	public SetStatCommand(String targetName, short ticks)
	{
		this.targetName = targetName;
		this.ticks = ticks;
	}

	public final BattleAction copy()
	{
		return( new SetStatCommand( targetName, ticks ) );
	}
	
	public final void execute()
	{
		// find target in battle manager by name.
		if ( targetName != null )
		{
			target = BattleController.getInstance().findActorByName( targetName );
		}

		target.startChant( ticks );
	}

	public final boolean isDone()
	{
		// && binds tighter than ||, so canAccept is asked only when hasSingleTarget is set; a
		// broken chant or state 8 makes the owner finish instead.
		if ( target.isChanting() && target.getState() != 8 && 
		   ( !hasSingleTarget || hasSingleTarget && owner.canAccept( singleTarget ) ) )
		{
			if ( target.getState() != 0 )
			{
				target.playStand();
			}
			if ( target.getEnergy() == 100 )
			{
				return( true );
			}
		}
		else
		{
			owner.finish();
			target.stopChant();
			target.playWalk( true );
		}
		return( false );
	}
}
