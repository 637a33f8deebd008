/*
 * Application entry point: the first startApp creates the game canvas, shows it and builds the SMS
 * confirmation form, while later calls resume the canvas and pauseApp pauses it. The constructor
 * stores the instance so the static helpers can reach the display, canvas and form.
 */
package garredor;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.SmsConfirmForm;
import unnamed.SoundPlayer;

public class GarreDorMidlet extends MIDlet
{

    private GameCanvas canvas;
    private boolean firstRun;
    private static GarreDorMidlet instance;
    private SmsConfirmForm smsForm;
    private String resourcePath = null;
    private String gameCode = "032001";

    public GarreDorMidlet()
    {
        firstRun = true;
        instance = this;
    }

    public static InputStream getInputStream(String path)
    {
        // Looks the path up as a class resource, so it works only after the constructor has run.
        return instance.getClass().getResourceAsStream(path);
    }

    public void startApp()
    {
        if(firstRun)
        {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            smsForm = new SmsConfirmForm(this, canvas);
            firstRun = false;
        } else
        {
            canvas.showNotify();
        }
    }

    public void pauseApp()
    {
        canvas.hideNotify();
    }

    public void destroyApp(boolean unconditional)
    {
        SoundPlayer.stop();
        canvas = null;
    }

    public static void switchDisplay(Displayable d)
    {
        Display.getDisplay(instance).setCurrent(d);
    }

    public static boolean buy(String name, int price, int type, int index)
    {
        // The purchase result is whatever the confirmation form returns.
        return instance.smsForm.confirm(name, price, type, index);
    }

    public static void exit()
    {
        // The game loop is stopped before the application reports itself destroyed.
        instance.canvas.stop();
        instance.notifyDestroyed();
    }

    public static void more()
    {
    }
}
