/*
 * Presents a choice through the overlay and branches on the selected index: picking checkIndex
 * runs the match event, and any other index runs the mismatch event; either may be absent.
 */
package event;

import unnamed.OverlayManager;

public final class OptionEvent extends GameEvent
{

    private String options[];
    private int checkIndex;
    private GameEvent onMatch;
    private GameEvent onMismatch;
    private byte matchLink;
    private byte mismatchLink;
    private String label;

    public OptionEvent(String msg, String opts[], int idx, byte match_event, byte mismatch_event)
    {
        matchLink = -1;
        mismatchLink = -1;
        label = msg;
        options = opts;
        checkIndex = idx;
        matchLink = match_event;
        mismatchLink = mismatch_event;
    }

    public final String[] getOptions()
    {
        return options;
    }

    public final String getLabel()
    {
        return label;
    }

    public final void onSelect(int index)
    {
        // The overlay is cleared before the branch runs, so a branch that opens its own overlay is
        // not closed straight away.
        OverlayManager.getInstance().clear();
        if (index != checkIndex)
        {
            if (onMismatch != null)
                onMismatch.execute();
        } else
        if (onMatch != null)
            onMatch.execute();
    }

    public final void execute()
    {
        OverlayManager.getInstance().showChoice(this);
    }

    protected final void link(GameEvent linked_events[])
    {
        // A link value of -1 means no branch; other values index the shared event array passed in.
        if (matchLink != -1)
            onMatch = linked_events[matchLink];
        if (mismatchLink != -1)
            onMismatch = linked_events[mismatchLink];
    }
}
