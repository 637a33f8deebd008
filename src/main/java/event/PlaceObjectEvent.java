package event;

import unnamed.EventManager;
import unnamed.GameDatabase;
import unnamed.Hero;
import unnamed.Npc;

public final class PlaceObjectEvent extends LinkedEvent
{
    private boolean add;
    private int objectId;
    private int kind;

    public PlaceObjectEvent(int eventType, int i, boolean addEvent)
    {
        this.kind = eventType;
        this.objectId = i;
        this.add = addEvent;
    }

    public final void execute()
    {
        Npc object = GameDatabase.getInstance().getOrCreateObject(objectId);

        switch(this.kind)
        {
            case 0: //add or remove the object as an NPC
                if (this.add)
                    EventManager.getInstance().addNpc(object);

                else
                    EventManager.getInstance().removeNpc(object);

                break;

            default:
                if(object instanceof Hero){
                    if (this.add)
                        EventManager.getInstance().addObject((Hero)object);

                    else
                        EventManager.getInstance().removeObject((Hero)object);
                }

                break;
        }

        if(this.next != null)
            next.execute();

    }
}
