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
    private short promptId;
    private String labels[];
    private byte kind;
    private GameEvent successAction;
    private GameEvent failAction;
    private GameEvent nextAction;
    private byte successLink;
    private byte failLink;
    private byte nextLink;
    private boolean shuffled;
    private short values[];
    private byte mode;
    private static final byte pickCounts[] = {
        10, 40, 50
    };
    private static Vector pool = new Vector();

    public RandomEvent(String s[], short titleId, String labels2[], byte kind,
            boolean shuffled, byte mode, short values[])
    {
        successLink = -1;
        failLink = -1;
        nextLink = -1;
        choices = s;
        promptId = titleId;
        labels = labels2;
        this.kind = kind;
        this.shuffled = shuffled;
        this.mode = mode;
        this.values = values;
    }

    public final RandomEvent copy()
    {
        return new RandomEvent(choices, promptId, labels, kind, shuffled, mode, values);
    }

    public final short[] getValues()
    {
        return values;
    }

    public final byte getMode()
    {
        return mode;
    }

    public final byte getKind()
    {
        return kind;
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

            int rand = Rand.nextRandom(total, true);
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
                int idx = Rand.nextRandom(pool.size(), true);
                picked[i] = (String) pool.elementAt(idx);
                pool.removeElementAt(idx);
            }

            GameCanvas.setNextScreen(new BattleScene(picked, promptId, labels, this));
        } else
        {
            GameCanvas.setNextScreen(new BattleScene(choices, promptId, labels, this));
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
