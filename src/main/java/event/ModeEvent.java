/*
 * Hands itself to GameCanvas as the current stage and waits. finish clears the stage and then runs
 * the next event, so the chain pauses between execute and finish.
 */
package event;

import garredor.GameCanvas;

public final class ModeEvent extends LinkedEvent
{
    private byte mode;

    public ModeEvent(byte newMode)
    {
        this.mode = newMode;
    }

    public final byte getMode()
    {
        return mode;
    }

    public final void execute()
    { 
        GameCanvas.setStage(this);

    }

    public final void finish()
    {
        GameCanvas.clearStage();

        if(this.next != null)
            next.execute();
    }
}
