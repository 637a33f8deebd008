package event;

import unnamed.Hero;

public final class ClearFlagEvent extends LinkedEvent
{
    private boolean lower;
    private Hero building;
    private int index;

    public ClearFlagEvent(Hero hero, boolean vertices, int index)
    {
        this.building = hero;
        this.lower = vertices;
        this.index = index;

    }

    public final void execute()
    {
        if (this.lower)
        {
            building.specialLevels[index] = 0;
        } else
            building.spellLevels[index] = 0;

        if (this.next != null)
            next.execute();
    }
}
