/*
 * Dispatches each DeferredCall in array order, then continues with the next linked event. An empty
 * array passes straight on.
 */
package event;

public final class GroupEvent extends LinkedEvent
{
    private DeferredCall[] items;

    public GroupEvent(DeferredCall[] packagedCalls)
    {
        items = packagedCalls;
    }

    public final void execute()
    {
        for (int i = 0; i < this.items.length; ++i)
            items[i].dispatch();

        if(this.next != null)
            next.execute();

    }
}
