package unnamed;

public final class Behavior implements EventListener
{
	public Npc actor;
	
	private    byte     level;        // behaviour lvl
	private final int[] actIntervals  = {10, 20}; // total number of loops
	private final int[] walkIntervals = {60, 10};
	private final int[] idleIntervals = {60, 5}; 
	
	private int idleTimer;
	private int walkTimer;
	private int actTimer;
	private boolean moving;
	private final static int[] rangeMargins = {6, 4};
	
	private boolean enabled = true;

	private int stepCount = 0;

	public Behavior(Npc actor, byte level )
	{
		this.level     = level;
		walkTimer      = Rand.nextRandom(walkIntervals[level],  true );
		idleTimer      = Rand.nextRandom(idleIntervals[level],  true );
		actTimer       = Rand.nextRandom(actIntervals[level],   true );
		moving         = false;
		this.actor     = actor;
		actor.addListener( this );
	}

	public final void disable()
	{
		enabled = false;
	}
	
	public final void activate()
	{
		enabled = true;
		if ( moving && actor.isIdle() )
		{
			actor.moveInDirection( pickDirection() );
		}
	}
	
	public final boolean isActive()
	{
		return enabled ;
	}
	
	private byte pickDirection()
	{
		// tell behaviour to turn back.
		if ( actor.getTileX() >= actor.getSpawnX() + rangeMargins[ level ] )
		{
			return( 0 );
		}
		if ( actor.getTileX() <= actor.getSpawnX() - rangeMargins[ level ] )
		{
			return( 1 );
		}
		if ( actor.getTileY() >= actor.getSpawnY() + rangeMargins[ level ] )
		{
			return( 2 );
		}
		if ( actor.getTileY() <= actor.getSpawnY() - rangeMargins[ level ] )
		{
			return( 3 );
		}
		
		// this way we'll respect actor's steps: the directions are taken in turn from a random one, and
		// callers check the result, so an actor blocked on all sides stays where it is.
		byte randomDirection = (byte)Rand.nextRandom(4, true );
		for ( int tries = 1; tries < 4 && !actor.canStep( randomDirection ); tries++ )
		{ 
			randomDirection = (byte)( ( randomDirection + 1 ) % 4 );
		}

		return( randomDirection );
	}
	
    // executed from game loop.
    public final void tick()
    {
		if ( !moving )
		{
			// idle time.
			if ( walkTimer < walkIntervals[ level ] )
			{
				walkTimer++;
			}
			else
			{
				walkTimer = 0;
				final byte direction = pickDirection();
                if (actor.canStep(direction))
				{
				    moving = true;
					actor.moveInDirection( pickDirection()  );
				}
			}
		}
		else
		{
			if ( actor.isIdle() )
			{
				if ( idleTimer < idleIntervals[ level ] )
				{
					idleTimer++;
				}
				else
				{
					final byte direction = pickDirection();
					if ( actor.canStep( direction ) )
					{
						actor.moveInDirection( pickDirection() );
					}
					stepCount = 0;
					idleTimer = 0;
				}
			}
		}
	}
	
	// actor round started. start idle a round later.
	public final void onEvent(Npc npc)
	{
		if ( enabled )
		{
			actTimer++;
			if ( actTimer < actIntervals[ level ] )
			{
				if ( stepCount < 1 )
				{
					stepCount++;
				}
				else
				{
					npc.startIdle();
				}
			}
			else
			{
				actTimer  = 0;
				stepCount = 0;
				npc.startIdle();
				moving    = false;
			}
		}
		else npc.startIdle();

	} 
}
