/*
 * Holds a pending move of an Npc to a tile, with a given attack task and direction, plus an
 * optional event trigger and a delay. execute takes the Npc out of EventManager, queues it with
 * the delay when immediate is set, places it, and adds it back. The first constructor sets kind 1
 * and leaves range at 0; the second sets kind 0 and stores a range.
 */
package unnamed;

import event.GameEvent;

public final class ScheduledAction
{
    private Npc          actor;
    private short        x;
    private short        y;
    private AdjacentAttack      attackTask;
    private byte         direction;
    private GameEvent    eventTrigger;
	private boolean      immediate;
	private byte         kind;
	private byte         delay;
	private byte range;
	/**
	 * False unless setEncounterOnly is called; no constructor sets it.
	 */
	private boolean encounterOnly = false;
    
    public ScheduledAction(Npc actor, short x, short y, AdjacentAttack attackTask, byte direction, boolean immediate,
    						GameEvent eventTrigger, byte delay)
    {
    	this.actor      = actor;
        this.x          = x;
        this.y          = y;
        this.attackTask = attackTask;
        this.direction  = direction;
        this.immediate  = immediate;
        kind            = 1;
        this.eventTrigger = eventTrigger;
        this.delay      = delay;
    }

	public ScheduledAction(Npc actor, short x, short y, AdjacentAttack attackTask, byte direction, boolean immediate, byte range,
			GameEvent eventTrigger, byte delay)
	{
		this.actor      = actor;
        this.x          = x;
        this.y          = y;
        this.attackTask = attackTask;
        this.direction  = direction;
        this.immediate  = immediate;
        kind            = 0;

		this.range       = range;
		this.eventTrigger = eventTrigger;
		this.delay       = delay;
	}

    /**
     * execute must not run after clear, since it reads actor.
     */
    public final void clear()
    {
        actor      = null;
        attackTask = null;
        eventTrigger    = null;
    }

	public final int getRange()
	{
		return( range );
	}

    public final Npc getActor()
    {
    	return( actor );
    }
    
    public final void execute()
    {
		// The Npc is removed before placement and added back only after placeAt has set its tile.
		EventManager.getInstance().removeNpc( actor );
		if( immediate )
		{
			EventManager.getInstance().addAction(actor, delay);
		}
        actor.placeAt(x, y, attackTask, direction);
        EventManager.getInstance().addNpc(actor);
    }
    
    public final GameEvent getTrigger()
    {
    	return( eventTrigger );
    }
    
    public final byte getKind()
    {
    	return( kind );
    }

	public final boolean isEncounterOnly()
	{
		return encounterOnly ;
	}

	public final void setEncounterOnly(boolean encounterOnly)
	{
		this.encounterOnly = encounterOnly;
	}
}
