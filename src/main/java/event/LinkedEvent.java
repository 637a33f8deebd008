/*
 * Base for events with one successor. The nextIndex read from the stream becomes the next
 * reference during link.
 */
package event;

public abstract class LinkedEvent extends GameEvent
{
    protected GameEvent next;
    private byte nextIndex = -1;

    public final void setNext(GameEvent linkedEvent)
    {
        this.next = linkedEvent;
    }

    public final void setNextIndex(byte nextIndex)
    {
        this.nextIndex = nextIndex;
    }

    /**
     * An index of -1 keeps next as it is, so a value from setNext survives linking. Any other
     * index must be within the events array.
     */
    protected final void link(GameEvent[] events)
    {
        if (nextIndex != -1)
            this.next = events[this.nextIndex];
    }
}
