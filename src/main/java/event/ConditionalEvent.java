package event;

import unnamed.GameDatabase;

public final class ConditionalEvent extends GameEvent
{
    private int mode;
    private int passIndex = -1;
    private int failIndex = -1;
    private GameEvent nil;
    private GameEvent nl;

    public ConditionalEvent(int newMode, int inequality, int equality)
    {
        this.mode = newMode;
        this.passIndex = inequality;
        this.failIndex = equality;
    }

    public final void execute()
    {
        if (mode == 0 ? GameDatabase.getInstance().isPauseEnabled() : false)
        {
            if (nil != null)
            {
                nil.execute();
                return;
            }
        } else if (nl != null)
        {
            nl.execute();
        }
    }

    protected final void link(GameEvent[] pA)
    {
        if (passIndex != -1)
        {
            this.nil = pA[this.passIndex];
        }

        if (failIndex != -1)
        {
            this.nl = pA[this.failIndex];

        }
    }

}
