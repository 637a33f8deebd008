/*
 * Registers itself with EventManager as the active event trigger and waits. finish resets each
 * NPCEvent, clears the trigger and only then continues with the next event.
 */
package event;

import unnamed.EventManager;

public final class NpcScheduleEvent extends LinkedEvent
{
    private NPCEvent[] npcEvents;

    public NpcScheduleEvent(NPCEvent[] npcEvents)
    {
        this.npcEvents = npcEvents;

    }

    public final NPCEvent[] getNpcEvents()
    {
        return npcEvents;
    }

    public final void finish()
    {
        for (int i = 0; i < npcEvents.length; ++i)
        {
            (npcEvents[i]).reset();
        }

        EventManager.getInstance().clearEventTrigger();

        if (this.next != null)
            next.execute();

    }

    public final void execute()
    {
        EventManager.getInstance().setEventTrigger(this);

    }
}
