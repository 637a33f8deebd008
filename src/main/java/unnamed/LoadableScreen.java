/*
 * Base for screens whose assets load on a background thread. startLoading runs load on a new
 * thread and sets progress to 100 when load returns, or shows the error and sets progress to 0 if
 * it throws; subclasses may raise progress while loading. Screen size and fonts are static and
 * shared by all screens.
 */
package unnamed;

import garredor.GameCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class LoadableScreen implements Runnable
{
    /**
     * Not assigned here; LoadingScreen reads both to lay out its bar and text.
     */
    public static int    screenWidth;
    public static int    screenHeight;
    public static Font   smallFont  = Font.getFont
    (
        Font.FACE_PROPORTIONAL,
        Font.STYLE_PLAIN,
        Font.SIZE_SMALL
    );

    public static Font   normalFont = Font.getFont
    (
        Font.FACE_PROPORTIONAL,
        Font.STYLE_PLAIN,
        Font.SIZE_MEDIUM
    );
    
    public static Font   boldFont   = Font.getFont
    (
        Font.FACE_PROPORTIONAL,
        Font.STYLE_BOLD,
        Font.SIZE_MEDIUM
    );
    
    public int progress = 0;
    
    public final int getProgress() 
    {
        return( progress );
    }

    public final void startLoading()
    {
        new Thread( this ).start();
    }

    public void run()
    {
        try
        {
            load();
            progress = 100;
        }
        catch (Exception e)
        {
        	GameCanvas.showError( e.toString() );
        	e.printStackTrace();
        	progress = 0;
        }
    }

    public abstract void tick();
    public abstract void paint( Graphics g );
    public abstract void keyPressed( int key );
    public abstract void keyReleased( int key );
    public abstract void load() throws Exception;
    public abstract void release();
}
