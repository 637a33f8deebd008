/*
 * Opens the shop screen with a list of entities and waits. execute returns without running next;
 * the chain resumes only when finish is called, which exits the shop first.
 */
package event;

import unnamed.Entity;
import unnamed.ShopScreen;

public final class ItemListEvent extends LinkedEvent
{
    private Entity[] items;

    public ItemListEvent(Entity[] iacts)
    {
        this.items = iacts;
    }

    public final void finish()
    {
        ShopScreen.getInstance().exit();
        if (next != null)
            next.execute();
    }

    public final void execute()
    {
        ShopScreen.getInstance().enter(this);
    }

    public final Entity[] getItems()
    {
        return items;
    }
}
