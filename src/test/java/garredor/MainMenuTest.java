/*
 * Drives one running game through its start and every main-menu entry by pressing keys, and checks
 * each result by reading private fields of the current MainMenuScreen. The game starts once in
 * startGame, and the tests run in name order, so each test begins where the one before it ended.
 * Test a opens the menu scroll (state 2), tests b to e each return to state 2, and f ends the
 * MIDlet, so f has to stay last.
 */
package garredor;

import static garredor.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;

import unnamed.MainMenuScreen;
import unnamed.SaveGame;

/** The start (loading, logos, sound question) and each main-menu entry, in one running game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest
{
    @BeforeClass
    public static void startGame()
    {
        start();
    }

    /**
     * Reads the named field of the current screen, looked up on MainMenuScreen; every caller casts
     * the result, so these fields must hold boxed values of the cast type.
     */
    private static Object menu(String name)
    {
        return field(screen(), MainMenuScreen.class, name);
    }

    private static void openMenu()
    {
        press(NUM5);
        waitFor("the scroll to open", 3000, new Check()
        {
            public boolean ok()
            {
                return ((Integer) menu("state")).intValue() == 2;
            }
        });
    }

    /** Steps right from the first entry to entry n and runs it. */
    private static void run(int n)
    {
        // Six LEFT presses are meant to reach entry 0 from any entry used here, up to exit at 5.
        // The assertion then catches a wrong position: run(3) must leave selectedIndex at 3 before
        // FIRE.
        for (int i = 0; i < 6; i++)
            press(LEFT);
        for (int i = 0; i < n; i++)
            press(RIGHT);
        assertEquals(n, ((Integer) menu("selectedIndex")).intValue());
        press(FIRE);
    }

    @Test
    public void a_soundQuestionSetsSoundAndOpensMainMenu()
    {
        assertNull(errorMessage());
        // DOWN and then UP leave the sound question on its first answer, which the assertion below
        // shows turns sound on.
        press(DOWN);
        press(UP);
        press(FIRE);
        waitForScreen("unnamed.MainMenuScreen", 10000);
        assertTrue("sound on", GameCanvas.soundOn);
        // Right after the main menu appears the state is 0; openMenu then waits until it is 2.
        assertEquals(0, ((Integer) menu("state")).intValue());
        openMenu();
    }

    @Test
    public void b_soundEntryTurnsMusicOffAndOn()
    {
        // Entry 2 opens the sound choice (state 4); DOWN and FIRE pick the second answer, which
        // turns sound off.
        run(2);
        assertEquals(4, ((Integer) menu("state")).intValue());
        press(DOWN);
        press(FIRE);
        assertFalse(GameCanvas.soundOn);
        // A null owner makes field read a static field, so a null player means the music stopped.
        assertNull("music stopped", field(null, unnamed.SoundPlayer.class, "player"));
        run(2);
        press(UP);
        press(FIRE);
        assertTrue(GameCanvas.soundOn);
        assertEquals("/resources/sound/town.mid", unnamed.SoundPlayer.getCurrentResource());
        assertEquals(2, ((Integer) menu("state")).intValue());
    }

    @Test
    public void c_pauseStopsMusicAndResumeRestartsIt() throws Exception
    {
        // Pause and resume are followed by short sleeps so the game can stop and restart its
        // player before the check.
        pause();
        sleep(200);
        assertNull("music stopped", field(null, unnamed.SoundPlayer.class, "player"));
        resume();
        sleep(200);
        assertNotNull("music again", field(null, unnamed.SoundPlayer.class, "player"));
    }

    @Test
    public void d_loadEntryShowsThreeEmptySlotsAndBackReturns()
    {
        // Entry 1 shows the load panel (state 3); after a new start, all three slots are still
        // null.
        run(1);
        assertEquals(3, ((Integer) menu("state")).intValue());
        Object panel = menu("inputPanel");
        SaveGame[] slots = (SaveGame[]) field(panel, "saveSlots");
        assertEquals(3, slots.length);
        for (int i = 0; i < 3; i++)
            assertNull(slots[i]);
        press(SOFT_RIGHT);
        assertEquals(2, ((Integer) menu("state")).intValue());
    }

    @Test
    public void e_creditsAndStoryOpenScrollAndClose()
    {
        // Entries 3 and 4 give states 5 and 6, which is n + 2.
        for (int n = 3; n <= 4; n++)
        {
            run(n);
            assertEquals(n + 2, ((Integer) menu("state")).intValue());
            Object panel = menu("textPanel");
            waitFor("the text panel to open", 3000, new Check()
            {
                public boolean ok()
                {
                    return ((unnamed.TextPanel) menu("textPanel")).isOpen();
                }
            });
            int lines = ((String[]) field(panel, "lines")).length;
            int visible = ((Integer) field(panel, "visibleLines")).intValue();
            press(DOWN);
            // One DOWN scrolls only when the text is longer than the panel: 10 lines with 8
            // visible give offset 1, and 5 lines with 8 visible give 0.
            assertEquals(lines > visible ? 1 : 0, ((Integer) field(panel, "scrollOffset")).intValue());
            press(UP);
            assertEquals(0, ((Integer) field(panel, "scrollOffset")).intValue());
            press(SOFT_RIGHT);
            assertEquals(2, ((Integer) menu("state")).intValue());
        }
    }

    @Test
    public void f_exitEndsTheMidlet()
    {
        // The MIDlet is held before exit so the last assertion can show that it is no longer the
        // current one.
        GarreDorMidlet game = midlet();
        run(5);
        waitFor("the MIDlet to end", 3000, new Check()
        {
            public boolean ok()
            {
                return !((Boolean) field(canvas(), "running")).booleanValue();
            }
        });
        assertNotSame(game, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
