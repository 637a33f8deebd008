/*
 * Runs the event whose inclusive range contains the inventory count of a given item, or a fallback
 * when no range matches.
 */
package event;

import unnamed.EquipmentItem;
import unnamed.Inventory;
import unnamed.LayerEntry;

public final class RangeEvent extends GameEvent
{

    private EquipmentItem variable;
    private int minValues[];
    private int maxValues[];
    private int targetLinks[];
    private int defaultLink;
    private GameEvent branches[];
    private GameEvent fallback;

    public RangeEvent(EquipmentItem idx, int min[], int max[], int targets[], int def)
    {
        variable = idx;
        minValues = min;
        maxValues = max;
        targetLinks = targets;
        branches = new GameEvent[targets.length];
        defaultLink = def;
    }

    public final void execute()
    {
        LayerEntry e;
        int value;
        // An item with no stack in the inventory counts as 0.
        if ((e = Inventory.getInstance().findStack(variable)) != null)
            value = e.getCount();
        else
            value = 0;
        boolean matched = false;
        // Ranges are tried in order and the first match wins even if its branch is unlinked, in
        // which case nothing runs and the fallback is skipped; with min {0, 5}, max {4, 9} and a
        // count of 5, only the second branch runs.
        for (int i = 0; i < branches.length && !matched; i++)
            if (value >= minValues[i] && value <= maxValues[i])
            {
                if (branches[i] != null)
                    branches[i].execute();
                matched = true;
            }

        if (!matched && fallback != null)
            fallback.execute();
    }

    protected final void link(GameEvent linked_events[])
    {
        // minValues and maxValues must be at least as long as targetLinks, because execute indexes
        // them over the same range.
        for (int i = 0; i < targetLinks.length; i++)
            if (targetLinks[i] != -1)
                branches[i] = linked_events[targetLinks[i]];

        if (defaultLink != -1)
            fallback = linked_events[defaultLink];
    }
}
