package event;

import unnamed.GameDatabase;
import unnamed.SaveFile;

public final class BranchEvent extends GameEvent
{
    private boolean matchIndex;
    private byte context;
    private GameEvent whenFalse;
    private GameEvent whenTrue;

    public BranchEvent(byte context, boolean matchIndex)
    {
        this.context = 0;
        this.matchIndex = matchIndex;
    }

    public final void execute()
    {
        if (context == 0)
        {
            if (GameDatabase.getInstance().isVibrationEnabled() )
            {
                if (whenTrue != null)
                    whenTrue.execute();
            } else
            {
                if (!matchIndex)
                {
                    GameDatabase.getInstance().enableVibration();
                    SaveFile.getInstance().save(0);
                }
                if (whenFalse != null)
                    whenFalse.execute();
            }
        }
    }

    public final void setWhenTrue(GameEvent whenTrue)
    {
        this.whenTrue = whenTrue;

    }

    public final void setWhenFalse(GameEvent whenFalse)
    {

        this.whenFalse = whenFalse;

    }

    protected final void link(GameEvent[] events)
    {
    }
}
