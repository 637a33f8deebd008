/*
 * Battle action that changes a single target, or each entry of targets, by mode, and counts as
 * done at once. Mode 0 may stop a chanting target's effects by chance, and mode 1 drains value
 * energy from a target that is not chanting. Every other mode hands energy to the inherited target
 * field.
 */
package unnamed;

public final class AffectCommand extends BattleAction
{
	private static byte MODE_REMOVE    = 0;
	private static byte MODE_SET_VALUE = 1;
	public  static byte MODE_DAMAGE    = 2;
	private byte mode;
	private byte value;

	public AffectCommand( byte mode )
	{
		this.mode = mode;
	}

	public AffectCommand( byte mode, byte value )
	{
		this.mode  = mode;
		this.value = value;
	}

	public final BattleAction copy()
	{
		if ( mode == MODE_DAMAGE )
		{
			return( new AffectCommand( mode ) );			
		}
		else
		{
			return( new AffectCommand( mode, value ) );
		}

	}

	public final void execute()
	{
		if ( hasSingleTarget )
		{
			applyTo( singleTarget );
		}
		else
		{
			for ( int x = 0; x < targets.length; x++ )
			{
				applyTo( targets[ x ] );
			}
		}
	}

	private void applyTo( Actor target )
	{
		if( target == null ) return;

		if ( mode == MODE_REMOVE )
		{
			if( target.isChanting() && Rand.chance( value ) )
			{
			    BattleController.getInstance().stopEffectsFor( target );
			}
		}
		else if ( mode == MODE_SET_VALUE )
		{
			if ( !target.isChanting() )
			{
				target.drainEnergy( value );
			}
		}

		// take over the target's energy, then stop its chant
		else
		{
			if ( !target.isChanting() )
			{
				// Here target is the parameter, while this.target is the inherited field that
				// stops chanting and receives the parameter's energy.
				this.target.stopChant();
				this.target.setEnergy( target.getEnergy() );
				target.stopChant();
			}
			else
			{
				this.target.stopChant();
			}
		}
	}

	public final boolean isDone()
	{
		// we are always instant done !
		return( true );
	}
}
