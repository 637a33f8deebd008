package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * Screen of ModeEvent mode 2: a black screen that ignores keys. Once it has loaded, GameCanvas
 * finishes the ModeEvent, and the script event that follows decides the next screen.
 */
public final class StageScreen extends LoadableScreen
{
    public final void keyPressed(int key)
    {
    }

    public final void keyReleased(int key)
    {
    }

    public final void load()
    {
    }

    public final void release()
    {
    }

    public final void paint(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public final void tick()
    {
    }
}
