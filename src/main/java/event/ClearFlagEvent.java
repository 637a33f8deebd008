/*
 * Zeroes one entry of a hero's specialLevels or spellLevels array, chosen by inTable, and then
 * runs the next linked event.
 */
package event;

import unnamed.Hero;

public final class ClearFlagEvent extends LinkedEvent
{
    private boolean inTable;
    private Hero hero;
    private int index;

    public ClearFlagEvent(Hero hero, boolean inTable, int index)
    {
        this.hero = hero;
        this.inTable = inTable;
        this.index = index;

    }

    public final void execute()
    {
        if (this.inTable)
        {
            // The index is not range-checked here, so a value outside the array throws
            // ArrayIndexOutOfBoundsException before next runs.
            hero.specialLevels[index] = 0;
        } else
            hero.spellLevels[index] = 0;

        if (this.next != null)
            next.execute();
    }
}
