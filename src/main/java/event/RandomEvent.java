/*
 * Starts a battle scene from a list of choices, optionally offering only a random subset, and
 * holds the success, fail and next events the scene can run afterward. Those follow-up events come
 * either from the setters or from link indexes resolved against the shared event array, where -1
 * means none. Drop items, drop chance and escape chance are only stored here for the scene to
 * read.
 */
package event;

import java.util.Vector;

import garredor.GameCanvas;
import unnamed.EventManager;
import unnamed.Npc;
import unnamed.Rand;
import unnamed.BattleScene;

public final class RandomEvent extends GameEvent
{

    private String choices[];
    private short backgroundId;
    private String imageNames[];
    private byte escapeChance;
    private GameEvent successAction;
    private GameEvent failAction;
    private GameEvent nextAction;
    private byte successLink;
    private byte failLink;
    private byte nextLink;
    private boolean shuffled;
    private short dropItems[];
    private byte dropChance;
    /**
     * Weights for offering one, two or three choices; only the first min(3, choices.length) are
     * used.
     */
    private static final byte pickCounts[] = {
        10, 40, 50
    };
    /**
     * Scratch list shared by every instance; it is refilled on each shuffled execute.
     */
    private static Vector pool = new Vector();

    public RandomEvent(String choices[], short backgroundId, String imageNames[], byte escapeChance,
            boolean shuffled, byte dropChance, short dropItems[])
    {
        successLink = -1;
        failLink = -1;
        nextLink = -1;
        this.choices = choices;
        this.backgroundId = backgroundId;
        this.imageNames = imageNames;
        this.escapeChance = escapeChance;
        this.shuffled = shuffled;
        this.dropChance = dropChance;
        this.dropItems = dropItems;
    }

    /**
     * The copy shares the same arrays but starts with no follow-up events and no links.
     */
    public final RandomEvent copy()
    {
        return new RandomEvent(choices, backgroundId, imageNames, escapeChance, shuffled, dropChance, dropItems);
    }

    public final short[] getDropItems()
    {
        return dropItems;
    }

    public final byte getDropChance()
    {
        return dropChance;
    }

    public final byte getEscapeChance()
    {
        return escapeChance;
    }

    public final void setSuccessAction(GameEvent event)
    {
        successAction = event;
    }

    public final void setNextAction(GameEvent event)
    {
        nextAction = event;
    }

    public final void setFailAction(GameEvent event)
    {
        failAction = event;
    }

    public final void setNextLink(byte idx)
    {
        nextLink = idx;
    }

    public final void setSuccessLink(byte idx)
    {
        successLink = idx;
    }

    public final void setFailLink(byte idx)
    {
        failLink = idx;
    }

    public final void execute()
    {
        // Calls startIdle on every NPC in the EventManager list before the battle screen is
        // queued.
        for (Npc n = EventManager.getInstance().getHead(); n != null; n = n.getNext())
            n.startIdle();

        if (shuffled)
        {
            pool.removeAllElements();
            for (int i = 0; i < choices.length; i++)
                pool.addElement(choices[i]);

            // weighted roll decides how many of the choices are offered
            int levelCount = choices.length > 3 ? 3 : choices.length;
            int thresholds[] = new int[levelCount];
            int total = 0;
            for (int i = 0; i < levelCount; i++)
            {
                total += pickCounts[i];
                thresholds[i] = total;
            }

            // With three choices the cumulative thresholds are 10, 50 and 100: a roll of 5 offers
            // one choice, 30 offers two and 70 offers three; with two choices they are 10 and 50.
            int rand = Rand.nextRandom(total, true);
            // Stays 1 if the roll is not below any threshold.
            int pickCount = 1;
            for (int i = 0; i < levelCount; i++)
            {
                if (rand >= thresholds[i])
                    continue;
                pickCount = i + 1;
                break;
            }

            String picked[] = new String[pickCount];
            for (int i = 0; i < pickCount; i++)
            {
                // Each pick is removed from the pool, so no choice is offered twice, and pickCount
                // never exceeds choices.length, so the pool cannot run out.
                int idx = Rand.nextRandom(pool.size(), true);
                picked[i] = (String) pool.elementAt(idx);
                pool.removeElementAt(idx);
            }

            // The screen is only queued; the canvas loop switches to it on its next frame.
            GameCanvas.setNextScreen(new BattleScene(picked, backgroundId, imageNames, this));
        } else
        {
            GameCanvas.setNextScreen(new BattleScene(choices, backgroundId, imageNames, this));
        }
    }

    public final void runSuccess()
    {
        if (successAction != null)
            successAction.execute();
    }

    public final void runFail()
    {
        if (failAction != null)
            failAction.execute();
    }

    public final GameEvent getNextAction()
    {
        return nextAction;
    }

    public final void runNext()
    {
        if (nextAction != null)
            nextAction.execute();
    }

    protected final void link(GameEvent linked_events[])
    {
        if (successLink != -1)
            successAction = linked_events[successLink];
        if (failLink != -1)
            failAction = linked_events[failLink];
        if (nextLink != -1)
            nextAction = linked_events[nextLink];
    }
}
