/*
 * Revives everyone through the battle controller, then runs the next event in the chain.
 */
package event;

import unnamed.BattleController;

public final class FinishEvent extends LinkedEvent
{

    public final void execute()
    {
        BattleController.getInstance().reviveAll();
        if (next != null)
            next.execute();
    }
}
