/*
 * Battle action that drives scripted unit moves and animations by mode, using the
 * BattleController's rows and anchors. execute first swaps target for the actor found by
 * targetName, when one is set, then starts the motion for the mode. isDone is polled afterwards
 * and treats state 1 as finished. Modes that move or animate a whole row wait for every unit in
 * that row, while modes without their own check fall back to target alone.
 */
package unnamed;

import garredor.HitBox;

public final class UnitCommand extends BattleAction
{
	private String targetName; 
	private static byte MODE_ORIGIN         = 0;
	private static byte MODE_ACTIVATE       = 1;
	private static byte MODE_ADVANCE_RIGHT  = 2;
	private static byte MODE_STEP_BACK      = 3;
	private static byte MODE_RIGHT_OF_TARGET= 4;
	private static byte MODE_LEFT_OF_TARGET = 5;
	private static byte MODE_SELECT_GROUP   = 6;
	private static byte MODE_BROADCAST      = 7;
	private static byte MODE_FINISH_ALL     = 8;
	/**
	 * Values outside 0 to 8 start nothing in execute, and isDone then waits on target.
	 */
	private byte mode;
	
	public UnitCommand(String targetName, byte mode)
	{
		this.targetName = targetName;
		this.mode    = mode;
	}
	
	public final BattleAction copy()
	{
		return( new UnitCommand( targetName, mode ) );
	}
	
	public final void execute()
	{
		// find target in battle manager by name.
		if ( targetName != null )
		{
			target = BattleController.getInstance().findActorByName( targetName );
		}
		
		// place target beside the single target.
		if ( mode == MODE_ORIGIN )
		{
			// From the back row, target goes to singleTarget's right side, otherwise to its left.
			// Example: singleTarget at x 100 with anchorX 10 and width 30, and a target anchorX of
			// 8, give x = 132.
			if ( BattleController.getInstance().isInBackRow( singleTarget  ) )
			{
				int x = singleTarget.getX() +
				singleTarget.getAnchorX() + singleTarget.getWidth() - target.getAnchorX();
				int y = singleTarget.getY() + 1;
				target.playMove( x, y, true );
			}
			else
			{
				// With the same numbers and a target width of 40, x = 100 + 10 - 8 - 40 = 62.
				int x = singleTarget.getX() + 
				singleTarget.getAnchorX() - target.getAnchorX() - target.getWidth();
				int y = singleTarget.getY() + 1;
				target.playMove( x, y, true );
			}
		}
		else
		
		// JUST APPLY ANIMATION TO TARGET !
		if ( mode == MODE_ACTIVATE )
		{
			target.playSkill();
		}
		else
			
		// move target to the anchor of its row.
		if ( mode == MODE_ADVANCE_RIGHT )
		{
			HitBox anchor;
			// The arrays are compared by reference, so only the back-row array itself selects the
			// back anchor.
			if ( targets == BattleController.getInstance().getBackRow() )
			{
				anchor = BattleController.getInstance().getBackAnchor();
			}
			else
			{
				anchor = BattleController.getInstance().getFrontAnchor();
			}
			target.playMove( anchor.getX(), anchor.getY(), true );
		}
		else
			
		// step back at ALL ALLIES.
		if ( mode == MODE_STEP_BACK )
		{
			if ( !BattleController.getInstance().isInBackRow( singleTarget ) )
			{
				// Nothing starts here, yet isDone still waits for singleTarget to reach state 1.
				return;
			}

			final HitBox anchor = BattleController.getInstance().getBackAnchor();
			final Actor[] backRow = BattleController.getInstance().getBackRow();
			
			// playing step back.
			singleTarget.playRun( LoadableScreen.screenWidth / 2,
						   anchor.getY() , true );

			// move all other units of the row out past the left edge.
			for ( int x = 0; x < backRow.length; x++ )
			{
				if ( backRow[ x ] != null && backRow[ x ] != singleTarget )
				{
					// The target x is minus the unit's own width, and these runs pass false where
					// singleTarget's run passes true.
					backRow[ x ].playRun( -backRow[x].getWidth(), backRow[ x ].getY() , false );
				}
			}
		}
		else
	
		// move target to the right of the single target
		if ( mode == MODE_RIGHT_OF_TARGET )
		{
			HitBox anchor;
			if ( targets == BattleController.getInstance().getBackRow() )
			{
				anchor = BattleController.getInstance().getBackAnchor();
			}
			else
			{
				anchor = BattleController.getInstance().getFrontAnchor();
			}

			// move to the right of the screen center. 
			int x = LoadableScreen.screenWidth / 2 + singleTarget.getAnchorX() +
					   singleTarget.getWidth() - target.getAnchorX();

			// x starts from the screen centre, not from singleTarget's position: on a 240-pixel
			// screen it begins at 120.
			target.playMove( x, anchor.getY() + 1, true );
		}
		else
		
		if ( mode == MODE_LEFT_OF_TARGET )
		{
			HitBox anchor;
			if ( targets == BattleController.getInstance().getBackRow() )
			{
				anchor = BattleController.getInstance().getBackAnchor();
			}
			else
			{
				anchor = BattleController.getInstance().getFrontAnchor();
			}
			
			// move to the left of the screen center. 
			int x = LoadableScreen.screenWidth / 2 + singleTarget.getAnchorX() - target.getAnchorX() - target.getWidth();
			
			target.playMove( x, anchor.getY() + 2, true );
		}
		else
			

		if ( mode == MODE_SELECT_GROUP )
		{
			// Replaces the targets field, so isDone later checks this same back row.
			targets = BattleController.getInstance().getBackRow();
			// play cast on all group units.
			for ( int x = 0; x < targets.length; x++ )
			{
				// Units with no hp are neither cast nor waited for.
				if ( targets[x] != null &&
					 targets[x].getHp() > 0 ) targets[x].playCast();
			}
		}
		else
		
		// move all front-row units out past the right edge.
		if ( mode == MODE_BROADCAST )
		{
			final Actor[] row   =  BattleController.getInstance().getFrontRow();
			for ( int x = 0; x < row.length; x++ )
			{
				if ( row[ x ] != null )
				{
					// The target x lies one unit width past the right edge.
					row[ x ].playAttack( LoadableScreen.screenWidth + row[ x ].getWidth(),
							row[ x ].getY() );
				}
			}
		}
		else

			// set animation on all units.
			if ( mode == MODE_FINISH_ALL )
			{
				// set skill ending.
				final Actor[] row   = BattleController.getInstance().getFrontRow();
				for ( int x = 0; x < row.length; x++ )
				{
					if ( row[ x ] != null )
					{
						row[ x ].playSkill();
					}
				}
			}
		
	}
	
	
	public final boolean isDone()
	{
		// done when the involved units are back in state 1.

		if ( mode == MODE_STEP_BACK )
		{
			// Only singleTarget is checked; the other back-row runs are not waited for.
			if ( singleTarget.getState() == 1 )
			{
				return( true );
			}
			else
			{
				return( false );
			}
		}
		else
			
		if ( mode == MODE_LEFT_OF_TARGET )
		{
			if ( target.getState() == 1 )
			{
				target.playWalk( false );
				return( true );
			}
			else return( false );
			
		}
		else
		
		if ( mode == MODE_SELECT_GROUP )
		{
			// Stays true when no unit is alive, so the mode then finishes at once.
			boolean flag = true;
			for (int x = 0; x < targets.length; x++)
			{
				if (targets[x] != null && targets[x].getHp() > 0)
				{
					if (targets[x].getState() != 1)
					{
						flag = false;
					}
				}
			}
			return( flag );
		}
		else
			
		if ( mode == MODE_BROADCAST || mode == MODE_FINISH_ALL )
		{
			// Fetched again on each poll rather than kept from execute.
			final Actor[] row = BattleController.getInstance().getFrontRow();
			
			boolean flag = true;
			for (int x = 0; x < row.length; x++)
			{
				if (row[x] != null )
				{
					if( row[x].getState() != 1 )
					{
						flag = false;
					}
				}
			}
			return( flag );
		}
		else
		{
			if ( target.getState() == 1 )
			{
				return( true );
			}
			else
			{
				return( false );
			}
		}
	}
}
