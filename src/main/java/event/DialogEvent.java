/*
 * Shows a titled message in a speech bubble, with or without a portrait as chosen by the
 * constructor, and when finished clears the screen and runs the next event in the chain.
 */
package event;

import unnamed.ScreenManager;
import unnamed.SpeechBubble;

public final class DialogEvent extends LinkedEvent
{

    private String title;
    private String message;
    private boolean hasPortrait;
    private short portraitId;

    public DialogEvent(String title1, String message1, short portraitId1)
    {
        title = title1;
        message = message1;
        portraitId = portraitId1;
        hasPortrait = true;
    }

    public DialogEvent(String title1, String message1)
    {
        title = title1;
        message = message1;
        hasPortrait = false;
    }

    /**
     * Leaves every field at its default, so hasPortrait is false and title and message are null.
     */
    protected DialogEvent()
    {
    }

    public final void finish()
    {
        // Clearing must come before running the next event, since the reverse order would wipe out
        // any screen the next event sets.
        ScreenManager.getInstance().clearScreen();
        if (next != null)
            next.execute();
    }

    public final void execute()
    {
        if (hasPortrait)
            ScreenManager.getInstance().setScreen(new SpeechBubble(this, title, portraitId, message));
        else
            ScreenManager.getInstance().setScreen(new SpeechBubble(this, title, message));
    }
}
