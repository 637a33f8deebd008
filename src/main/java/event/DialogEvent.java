package event;

import unnamed.ScreenManager;
import unnamed.SpeechBubble;

public final class DialogEvent extends LinkedEvent
{

    private String title;
    private String message;
    private boolean hasDuration;
    private short duration;

    public DialogEvent(String title1, String message1, short duration1)
    {
        title = title1;
        message = message1;
        duration = duration1;
        hasDuration = true;
    }

    public DialogEvent(String title1, String message1)
    {
        title = title1;
        message = message1;
        hasDuration = false;
    }

    protected DialogEvent()
    {
    }

    public final void finish()
    {
        ScreenManager.getInstance().clearScreen();
        if (next != null)
            next.execute();
    }

    public final void execute()
    {
        if (hasDuration)
            ScreenManager.getInstance().setScreen(new SpeechBubble(this, title, duration, message));
        else
            ScreenManager.getInstance().setScreen(new SpeechBubble(this, title, message));
    }
}
