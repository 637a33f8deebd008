package unnamed;

public final class SetStatCommand extends BattleAction
{
	private short value;
	private String targetName; 
	
	public SetStatCommand(String targetName, short value)
	{
		this.targetName = targetName;
		this.value = value;
	}

	public final BattleAction copy()
	{
		return( new SetStatCommand( targetName, value ) );
	}
	
	public final void execute()
	{
		// find target in battle manager by name.
		if ( targetName != null )
		{
			target = BattleController.getInstance().findActorByName( targetName );
		}

		target.startRage( value );
	}

	public final boolean isDone()
	{
		if ( target.isRaging() && target.getState() != 8 && 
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
			target.stopRage();
			target.playWalk( true );
		}
		return( false );
	}
}
