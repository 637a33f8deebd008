package unnamed;

public final class AdjacentAttack extends SpriteAnimation
{
	public AdjacentAttack(short[] frames, byte[] flags)
	{
		super(frames, flags);
	}

	// executed on every update of the animation.
	public final void advance()
	{
		// if the actor's current action has a trigger and any chained npc
		// is next to the actor, fire the trigger. unit facing does not count.
		if ( !EventManager.getInstance().isBusy() )
		{
			if ( actor.getCurrentAnimation() != null &&
				 actor.getCurrentAnimation().getTrigger() != null &&
				 actor.getCurrentAnimation().getKind() == 1 && (
                 (actor.getCurrentAnimation().isEncounterOnly() &&
				  GameData2.getInstance().isMusicEnabled() ) ||
				  !actor.getCurrentAnimation().isEncounterOnly() ) )

			{
				Npc current = EventManager.getInstance().getHead();
				while ( current != null )
				{
					if ( Math.abs( actor.getTileX() - current.getTileX() ) < 2 &&
						 Math.abs( actor.getTileY() - current.getTileY() ) < 2 )
					{
						actor.getCurrentAnimation().getTrigger().execute();

						// re-place the other npc on its tile.
						current.placeAtTile( current.getTileX(), current.getTileY(),
											 current.getDirection() );

						break;
					}
					else
					{
						current = current.getNext();
					}
				}
			}
		}

		actor.updateFollow();
	}
	
	public final SpriteAnimation copy() 
	{
		return( new AdjacentAttack( frameIds, frameOffsets ) );
	}
}
