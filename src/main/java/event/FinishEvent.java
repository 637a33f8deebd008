package event;

import unnamed.BattleController;

public final class FinishEvent extends LinkedEvent
{

    public final void execute()
    {
        BattleController.getInstance().prepareNextRound();
        if (next != null)
            next.execute();
    }
}
