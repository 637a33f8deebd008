package unnamed;

import event.MoveEvent;

/**
   Holds the MoveEvent whose effect animation is playing. While it is pending
   the map ignores keys; once its animation is done the event is finished,
   which clears the slot and runs the next event.
*/
public final class EventSlot
{
    private static EventSlot instance = new EventSlot();
    private MoveEvent pending;

    public static EventSlot getInstance()
    {
        return instance;
    }

    public final void setPending(MoveEvent event)
    {
        pending = event;
    }

    public final void clearPending()
    {
        pending = null;
    }

    public final boolean hasPending()
    {
        return pending != null;
    }

    public final void dispatchPending()
    {
        if (pending.isDone())
        {
            pending.finish();
        }
    }
}
