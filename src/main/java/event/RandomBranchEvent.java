/*
 * Runs one of its linked events, chosen at random. setBranchIds stores the ids and sizes the
 * branch array. link must run before execute, because it fills each slot with the event at that
 * id's index in the array passed in.
 */
package event;

import unnamed.Rand;

public final class RandomBranchEvent extends GameEvent
{
    private int[] branchIds;

    private GameEvent[] branches;

    public final void setBranchIds(int[] branchIDs)
    {
        this.branchIds = branchIDs;
        this.branches = new GameEvent[branchIDs.length];

    }

    public final void execute()
    {
        // The bound count * length is a multiple of count, so a draw below it maps evenly to an
        // index. For example, with 3 branches, count is 33 and the bound is 99, and dividing by 33
        // yields 0, 1 or 2.
        int count = 100 / branches.length;
        branches[Rand.nextRandom(count * branches.length, true) / count].execute();
    }

    protected final void link(GameEvent[] events)
    {
        for (int i = 0; i < branchIds.length; ++i)
        {
            branches[i] = events[branchIds[i]];
        }
    }
}
