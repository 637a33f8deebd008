package garredor;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.KeyCodes;
import unnamed.LoadableScreen;

/**
 * Test helper: starts GarreDorMidlet in MicroEmulator's headless device (240x320, record store in memory)
 * inside the test JVM, presses keys through the canvas with the codes KeyCodes maps, and reads the game's
 * own state. Each test class runs in a JVM of its own (see pom.xml), so a class starts one game.
 */
public final class GameDriver
{
    public static final int UP = KeyCodes.CODE_UP, DOWN = KeyCodes.CODE_DOWN, LEFT = KeyCodes.CODE_LEFT,
            RIGHT = KeyCodes.CODE_RIGHT, FIRE = KeyCodes.CODE_FIRE, SOFT_LEFT = KeyCodes.CODE_SOFT_LEFT,
            SOFT_RIGHT = KeyCodes.CODE_SOFT_RIGHT, NUM0 = KeyCodes.CODE_NUM0, NUM5 = KeyCodes.CODE_NUM5;

    /** Starts the MIDlet and waits for the sound question. */
    public static void start()
    {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--quiet", "--appclassloader", "system", "--resizableDevice", "240", "320",
            "garredor.GarreDorMidlet"});
        waitForScreen("unnamed.SoundOptionScreen", 20000);
    }

    /** Starts the MIDlet, answers the sound question with FIRE on "sound off" and waits for the main menu. */
    public static void startToMainMenu()
    {
        start();
        press(DOWN);
        press(FIRE);
        waitForScreen("unnamed.MainMenuScreen", 10000);
    }

    /** From the main menu: 5 opens the scroll, FIRE runs its first entry, new game; waits for the map. */
    public static void newGame()
    {
        press(NUM5);
        sleep(1500);
        press(FIRE);
        waitForScreen("unnamed.GameScene", 20000);
    }

    public static GameCanvas canvas()
    {
        return (GameCanvas) field(midlet(), "canvas");
    }

    public static GarreDorMidlet midlet()
    {
        return (GarreDorMidlet) field(null, GarreDorMidlet.class, "instance");
    }

    /** The screen the canvas shows (null between screens). */
    public static LoadableScreen screen()
    {
        return (LoadableScreen) field(canvas(), "currentScreen");
    }

    public static Displayable current()
    {
        return display().getCurrent();
    }

    /** Presses and releases a key (a device key code), leaving the game a few frames for each. */
    public static void press(int keyCode)
    {
        hold(keyCode, 120);
    }

    /** Holds a key down for about ms milliseconds; on a busy machine, until the game has taken it. */
    public static void hold(int keyCode, int ms)
    {
        display().keyPressed(keyCode);
        sleep(ms);
        taken("heldKeys");
        display().keyReleased(keyCode);
        sleep(120);
        taken("releasedKeys");
    }

    /** Waits (3 s at most: keys wait while a screen loads) until the frame loop has handed the keys on. */
    private static void taken(String keys)
    {
        for (int i = 0; i < 150 && ((Integer) field(canvas(), keys)).intValue() != 0; i++)
            sleep(20);
    }

    public static void pause()
    {
        MIDletBridge.getMIDletAccess().pauseApp();
    }

    public static void resume() throws Exception
    {
        MIDletBridge.getMIDletAccess().startApp();
    }

    public interface Check
    {
        boolean ok() throws Exception;
    }

    /** Waits until the check holds; fails the test with the message after ms milliseconds. */
    public static void waitFor(String what, int ms, Check check)
    {
        waitFor(what, ms, check, 40);
    }

    public static void waitFor(String what, int ms, Check check, int every)
    {
        long end = System.currentTimeMillis() + ms;
        while (true)
        {
            try
            {
                if (check.ok())
                    return;
            }
            catch (Exception e)
            {
                // not there yet
            }
            if (errorMessage() != null)
                throw new AssertionError("the game shows its error screen: " + errorMessage());
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            sleep(every);
        }
    }

    /** Waits until the named screen is current and loaded. */
    public static void waitForScreen(final String className, int ms)
    {
        waitFor(className, ms, new Check()
        {
            public boolean ok()
            {
                LoadableScreen s = screen();
                return s != null && s.getClass().getName().equals(className) && s.getProgress() == 100;
            }
        });
        sleep(200);
    }

    public static String errorMessage()
    {
        Boolean shown = (Boolean) field(null, GameCanvas.class, "errorShown");
        return shown.booleanValue() ? String.valueOf(field(null, GameCanvas.class, "errorMessage")) : null;
    }

    /** Reads a field, private or not, of an object (or a static one when target is null). */
    public static Object field(Object target, String name)
    {
        return field(target, target.getClass(), name);
    }

    public static Object field(Object target, Class type, String name)
    {
        try
        {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public static void sleep(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static final int KEY_2 = KeyCodes.CODE_NUM2, KEY_4 = KeyCodes.CODE_NUM4, KEY_6 = KeyCodes.CODE_NUM6,
            KEY_8 = KeyCodes.CODE_NUM8;

    /** Holds a key down until the check holds (looked at every 5 ms, at most 10 s), then releases it. */
    public static void holdUntil(int keyCode, String what, Check check)
    {
        display().keyPressed(keyCode);
        try
        {
            waitFor(what, 10000, check, 5);
        }
        finally
        {
            display().keyReleased(keyCode);
        }
    }
}
