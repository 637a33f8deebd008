/*
 * Starts a music track when built with a track index, or stops playback when built without one,
 * and then continues to the next event.
 */
package event;

import garredor.GameCanvas;
import unnamed.SoundPlayer;

public final class HintEvent extends LinkedEvent
{
    private boolean mode;
    private byte trackIndex;

    public HintEvent(byte b)
    {
        this.trackIndex = b;
        this.mode = true;
    }

    public HintEvent()
    {
        this.mode = false;

    }

    public final void execute()
    {
        if (this.mode)
        {
            // When sound is off, no track is started, but the chain still continues to next.
            if (GameCanvas.soundOn)
            {
				SoundPlayer.play(0,GameCanvas.getMusicPath(trackIndex));
            }
        } else
        {
            SoundPlayer.stop();
        }

        if(this.next != null)
            next.execute();
    }
}
