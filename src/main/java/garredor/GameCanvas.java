/*
 * Drives the game: a background thread runs a loop of about 40 ms per frame that hands collected
 * key flags to the current screen, waits for each repaint to be drawn, then swaps in a queued
 * screen, ticks the current one or advances the loading screen. Other code switches screens only
 * through the static nextScreen, set by setNextScreen or setStage, and the loop installs it
 * between frames. Key and pointer callbacks only record bit flags under the canvas lock, so
 * screens receive input on the game thread. Any exception stops the loop and turns painting into
 * an error page.
 */
package garredor;

import event.ModeEvent;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.EventManager;
import unnamed.GameData;
import unnamed.GameData2;
import unnamed.GameOverScreen;
import unnamed.GameScene;
import unnamed.Inventory;
import unnamed.KeyCodes;
import unnamed.LoadableScreen;
import unnamed.LoadingScreen;
import unnamed.LogoScreen;
import unnamed.MapRenderer;
import unnamed.SaveFile;
import unnamed.Settings;
import unnamed.SoundPlayer;
import unnamed.SpriteSheet;
import unnamed.StageScreen;

public final class GameCanvas extends Canvas implements Runnable
{

    private LoadableScreen currentScreen;
    /**
     * Static handoff slot: it is read and cleared only by run, so if a screen is queued twice
     * before a frame, only the later one is kept.
     */
    private static LoadableScreen nextScreen;
    private boolean running;
    private boolean paused;
    private static boolean errorShown;
    private static String errorMessage;
    private LoadingScreen renderer;
    /**
     * Stage whose finish is called on every frame in which the current screen is ready and no
     * switch is queued.
     */
    private static ModeEvent currentStage;
    public static boolean soundOn = false;
    private static String soundPath = "/resources/sound/";
    public static String resourcePath = "/resources/version2/hn/";
    private static String[] musicFiles = {
        "town.mid", "maze.mid", "battle.mid", "win.mid", "lose.mid"
    };
    /**
     * Set by run before repaint and cleared by paint, which makes the loop wait for each frame to
     * be drawn.
     */
    private volatile boolean repaintPending;
    /**
     * Bit sets of keys pressed and released since the game thread last took them; several keys in
     * one frame are combined.
     */
    private int heldKeys;
    private int releasedKeys;

    public GameCanvas()
    {
        running = true;
        paused = false;
        repaintPending = false;
        heldKeys = 0;
        releasedKeys = 0;
        setFullScreenMode(true);
        // Logical size used by the screens; it may differ from the real canvas size.
        LoadableScreen.screenWidth = getWidth();
        LoadableScreen.screenHeight = getHeight();

        if (getHeight() < 204)
            LoadableScreen.screenHeight = 208;
        // Whatever the device reports, the logical height ends up at least 320.
        if (LoadableScreen.screenHeight < 320)
            LoadableScreen.screenHeight = 320;

        Settings.getInstance().setViewWidth(LoadableScreen.screenWidth);
        Settings.getInstance().setViewHeight(LoadableScreen.screenHeight);
        // A load failure is only printed, and construction goes on.
        try
        {
            renderer = new LoadingScreen();
            renderer.load();
            currentScreen = new LogoScreen();
            currentScreen.load();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        SaveFile.getInstance().load();
        // The thread starts last, after the renderer, the first screen and the save data are set
        // up.
        new Thread(this).start();
    }

    public static String getMusicPath(int soundIndex)
    {
        // Index 2 yields /resources/sound/battle.mid; an index outside 0 to 4 throws.
        return new StringBuffer().append(soundPath).append(musicFiles[soundIndex]).toString();
    }

    public static void setNextScreen(LoadableScreen screen)
    {
        nextScreen = screen;
    }

    public static void setStage(ModeEvent stage)
    {
        currentStage = stage;
        // Modes 0, 1 and 2 queue a game scene, a game-over screen and a stage screen; any other
        // mode only records the stage.
        if (stage.getMode() == 0)
        {
            nextScreen = new GameScene();
            return;
        }
        if (currentStage.getMode() == 1)
        {
            nextScreen = new GameOverScreen();
            return;
        }
        if (currentStage.getMode() == 2)
            nextScreen = new StageScreen();
    }

    public final void stop()
    {
        running = false;
    }

    public static void clearStage()
    {
        currentStage = null;
    }

    protected final void hideNotify()
    {
        // Guarded so that repeat calls do nothing; while paused, run skips both updates and
        // repaint requests.
        if (!paused)
        {
            paused = true;
            if (soundOn)
                SoundPlayer.stop();
        }
    }

    protected final void showNotify()
    {
        // Full-screen mode is set again on every show; music restarts only if the canvas had been
        // paused and sound is on.
        setFullScreenMode(true);
        if (paused)
        {
            paused = false;
            if (soundOn)
                SoundPlayer.play(0, SoundPlayer.getCurrentResource());
        }
    }

    public final void paint(Graphics g)
    {
        // There are three cases: a recorded error draws a white page with a fixed red heading and
        // the message below it; a fully loaded screen is drawn once the loading renderer is ready;
        // otherwise the loading renderer is drawn.
        if (errorShown)
        {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(255, 0, 0);
            g.drawString("\u51fa\u9519!", 0, 0, Graphics.TOP | Graphics.LEFT);
            if (errorMessage != null)
                g.drawString(errorMessage, 0, 40, Graphics.TOP | Graphics.LEFT);
        }
        else if (currentScreen != null && currentScreen.getProgress() == 100 && renderer.isReady())
            currentScreen.paint(g);
        else if (currentScreen != null)
            renderer.paint(g);
        // Cleared on every paint, including the error page, which releases run from its wait.
        repaintPending = false;
    }

    public static void initManagers()
    {
        // Resets all shared managers; run calls this before installing a new screen whenever a
        // save is pending.
        GameData2.getInstance().reset();
        GameData.getInstance().clear();
        EventManager.getInstance().reset();
        Inventory.getInstance().clear();
        SpriteSheet.getInstance().clear();
        MapRenderer.getInstance().release();
    }

    public final synchronized void keyPressed(int keyCode)
    {
        // Each recognised key sets its flag and returns, and other codes are ignored; pressing a
        // key twice before the next frame still sets a single bit.
        if (keyCode == KeyCodes.CODE_UP)
        {
            heldKeys |= KeyCodes.FLAG_UP;
            return;
        }
        if (keyCode == KeyCodes.CODE_DOWN)
        {
            heldKeys |= KeyCodes.FLAG_DOWN;
            return;
        }
        if (keyCode == KeyCodes.CODE_LEFT)
        {
            heldKeys |= KeyCodes.FLAG_LEFT;
            return;
        }
        if (keyCode == KeyCodes.CODE_RIGHT)
        {
            heldKeys |= KeyCodes.FLAG_RIGHT;
            return;
        }
        if (keyCode == KeyCodes.CODE_FIRE)
        {
            heldKeys |= KeyCodes.FLAG_FIRE;
            return;
        }
        if (keyCode == KeyCodes.CODE_SOFT_LEFT)
        {
            heldKeys |= KeyCodes.FLAG_SOFT_LEFT;
            return;
        }
        if (keyCode == KeyCodes.CODE_SOFT_RIGHT)
        {
            heldKeys |= KeyCodes.FLAG_SOFT_RIGHT;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM0)
        {
            heldKeys |= KeyCodes.FLAG_NUM0;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM1)
        {
            heldKeys |= KeyCodes.FLAG_NUM1;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM2)
        {
            heldKeys |= KeyCodes.FLAG_NUM2;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM3)
        {
            heldKeys |= KeyCodes.FLAG_NUM3;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM4)
        {
            heldKeys |= KeyCodes.FLAG_NUM4;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM5)
        {
            heldKeys |= KeyCodes.FLAG_NUM5;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM6)
        {
            heldKeys |= KeyCodes.FLAG_NUM6;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM7)
        {
            heldKeys |= KeyCodes.FLAG_NUM7;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM8)
        {
            heldKeys |= KeyCodes.FLAG_NUM8;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM9)
        {
            heldKeys |= KeyCodes.FLAG_NUM9;
            return;
        }
        if (keyCode == KeyCodes.CODE_STAR)
        {
            heldKeys |= KeyCodes.FLAG_STAR;
            return;
        }
        if (keyCode == KeyCodes.CODE_POUND)
        {
            heldKeys |= KeyCodes.FLAG_POUND;
            return;
        }
        else
        {
            return;
        }
    }

    public final synchronized void keyReleased(int keyCode)
    {
        // Mirrors keyPressed but records releases in a separate mask, so a press and a release
        // within one frame both reach the screen.
        if (keyCode == KeyCodes.CODE_UP)
        {
            releasedKeys |= KeyCodes.FLAG_UP;
            return;
        }
        if (keyCode == KeyCodes.CODE_DOWN)
        {
            releasedKeys |= KeyCodes.FLAG_DOWN;
            return;
        }
        if (keyCode == KeyCodes.CODE_LEFT)
        {
            releasedKeys |= KeyCodes.FLAG_LEFT;
            return;
        }
        if (keyCode == KeyCodes.CODE_RIGHT)
        {
            releasedKeys |= KeyCodes.FLAG_RIGHT;
            return;
        }
        if (keyCode == KeyCodes.CODE_FIRE)
        {
            releasedKeys |= KeyCodes.FLAG_FIRE;
            return;
        }
        if (keyCode == KeyCodes.CODE_SOFT_LEFT)
        {
            releasedKeys |= KeyCodes.FLAG_SOFT_LEFT;
            return;
        }
        if (keyCode == KeyCodes.CODE_SOFT_RIGHT)
        {
            releasedKeys |= KeyCodes.FLAG_SOFT_RIGHT;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM0)
        {
            releasedKeys |= KeyCodes.FLAG_NUM0;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM1)
        {
            releasedKeys |= KeyCodes.FLAG_NUM1;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM2)
        {
            releasedKeys |= KeyCodes.FLAG_NUM2;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM3)
        {
            releasedKeys |= KeyCodes.FLAG_NUM3;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM4)
        {
            releasedKeys |= KeyCodes.FLAG_NUM4;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM5)
        {
            releasedKeys |= KeyCodes.FLAG_NUM5;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM6)
        {
            releasedKeys |= KeyCodes.FLAG_NUM6;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM7)
        {
            releasedKeys |= KeyCodes.FLAG_NUM7;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM8)
        {
            releasedKeys |= KeyCodes.FLAG_NUM8;
            return;
        }
        if (keyCode == KeyCodes.CODE_NUM9)
        {
            releasedKeys |= KeyCodes.FLAG_NUM9;
            return;
        }
        if (keyCode == KeyCodes.CODE_STAR)
        {
            releasedKeys |= KeyCodes.FLAG_STAR;
            return;
        }
        if (keyCode == KeyCodes.CODE_POUND)
        {
            releasedKeys |= KeyCodes.FLAG_POUND;
            return;
        }
        else
        {
            return;
        }
    }

    protected final void keyRepeated(int keyCode)
    {
    }

    protected final void pointerDragged(int x, int y)
    {
    }

    protected final void pointerPressed(int x, int y)
    {
        // Taps in a 30-pixel square at the bottom-left or bottom-right corner act as the left or
        // right soft key; the test uses the logical height, which can exceed the real height.
        if (x < 30 && y > LoadableScreen.screenHeight - 30)
        {
            keyPressed(KeyCodes.CODE_SOFT_LEFT);
            return;
        }
        if (x > LoadableScreen.screenWidth - 30 && y > LoadableScreen.screenHeight - 30)
            keyPressed(KeyCodes.CODE_SOFT_RIGHT);
    }

    protected final void pointerReleased(int x, int y)
    {
        // Uses the same corners as pointerPressed, so a tap gives a matching press and release.
        if (x < 30 && y > LoadableScreen.screenHeight - 30)
        {
            keyReleased(KeyCodes.CODE_SOFT_LEFT);
            return;
        }
        if (x > LoadableScreen.screenWidth - 30 && y > LoadableScreen.screenHeight - 30)
            keyReleased(KeyCodes.CODE_SOFT_RIGHT);
    }

    public static void showError(String msg)
    {
        // Only records the error; the next paint shows it.
        errorMessage = msg;
        errorShown = true;
    }

    public final void run()
    {
        while (running) 
            try
            {
                long startTime = System.currentTimeMillis();
                // While paused nothing is updated or drawn, but the frame pacing below still
                // applies.
                if (!paused)
                {
                    // Keys are taken only when the screen is ready, so presses made during loading
                    // stay in the masks and arrive on the first ready frame.
                    if (currentScreen != null && currentScreen.getProgress() == 100 && renderer.isReady())
                    {
                        int held, released;
                        // taken and cleared together, so a key that comes in between is not lost
                        synchronized (this)
                        {
                            held = heldKeys;
                            released = releasedKeys;
                            heldKeys = 0;
                            releasedKeys = 0;
                        }
                        // Presses are handed over before releases.
                        if (held != 0)
                            currentScreen.keyPressed(held);
                        if (released != 0)
                            currentScreen.keyReleased(released);
                    }
                    repaintPending = true;
                    repaint();
                    // paint() clears the flag once the frame is drawn
                    while (repaintPending)
                        try
                        {
                            Thread.sleep(1L);
                        }
                        catch (InterruptedException interruptedexception)
                        {
                            interruptedexception.printStackTrace();
                        }

                    // A queued screen takes priority over ticking: the old screen is released and
                    // dropped before garbage collection, then the new one is installed and starts
                    // loading if it is not yet complete.
                    if (nextScreen != null)
                    {
                        if (SaveFile.getInstance().hasPending())
                            initManagers();
                        if (currentScreen != null)
                        {
                            currentScreen.release();
                            currentScreen = null;
                        }
                        System.gc();
                        currentScreen = nextScreen;
                        nextScreen = null;
                        renderer.nextTip();
                        if (currentScreen.getProgress() < 100)
                            currentScreen.startLoading();
                    }
                    else if (currentScreen != null && currentScreen.getProgress() == 100 && renderer.isReady())
                    {
                        // The stage's finish runs before the screen's tick on every ready frame.
                        if (currentStage != null)
                            currentStage.finish();
                        currentScreen.tick();
                    }
                    else
                    {
                        // While loading, the renderer shows the screen's progress, where 100 means
                        // loaded.
                        renderer.progress = currentScreen.getProgress();
                        renderer.tick();
                    }
                }
                long frameTime;
                // Sleeps for the rest of the 40 ms: a frame that took 15 ms sleeps 25, and one
                // that took 40 or more does not sleep.
                if ((frameTime = System.currentTimeMillis() - startTime) < 40L)
                    try
                    {
                        Thread.sleep(40L - frameTime);
                    }
                    catch (InterruptedException interruptedexception1)
                    {
                        interruptedexception1.printStackTrace();
                    }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // The exception text is appended to any earlier message, the loop stops and a
                // final repaint shows the error page.
                errorMessage = new StringBuffer().append(errorMessage == null ? "" : errorMessage).append(e.toString()).toString();
                errorShown = true;
                running = false;
                repaint();
            }
    }
}
