package garredor;

import static garredor.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import event.TaskEvent;
import unnamed.EventManager;
import unnamed.GameData;
import unnamed.Npc;
import unnamed.OverlayManager;
import unnamed.Settings;

/** The map jobs of a new game (issue 8), in one running game on the world data of src/main/data/WorldData. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest
{
    @BeforeClass
    public static void startGame()
    {
        startToMainMenu();
    }

    static Npc leader()
    {
        return EventManager.getInstance().getHead();
    }

    static String message()
    {
        Object page = field(OverlayManager.getInstance(), "pendingPage");
        return page == null ? null : ((TaskEvent) page).getMessage();
    }

    /** Waits for the message box to be open with the text, and closes it with FIRE. */
    static void closeMessage(final String text)
    {
        waitFor("the message " + text, 5000, new Check()
        {
            public boolean ok()
            {
                return text.equals(message())
                    && ((unnamed.PopupBox) field(OverlayManager.getInstance(), "textBox")).isOpen();
            }
        });
        press(FIRE);
        waitFor("the message to close", 3000, new Check()
        {
            public boolean ok()
            {
                return !text.equals(message());
            }
        });
    }

    static void assertAt(int x, int y)
    {
        assertEquals("leader x", x, leader().getTileX());
        assertEquals("leader y", y, leader().getTileY());
    }

    /** Holds a key until the leader stands where wanted, then waits until it has stopped. */
    static void walkTo(int keyCode, final int x, final int y)
    {
        holdUntil(keyCode, "the leader at " + x + "," + y, new Check()
        {
            public boolean ok()
            {
                return leader().getTileX() == x && leader().getTileY() == y;
            }
        });
        waitFor("the leader to stop", 2000, new Check()
        {
            public boolean ok()
            {
                return leader().isAnimated() && leader().getX() == leader().getScreenX()
                    && leader().getY() == leader().getScreenY();
            }
        });
        assertAt(x, y);
    }

    @Test
    public void a_newGameLoadsStartMapWithHeroAndTitle()
    {
        press(NUM5);
        sleep(1500);
        press(FIRE);
        waitForScreen("unnamed.GameScene", 20000);
        assertEquals("青石村", GameData.getInstance().getCurrent().getName());
        assertEquals(1, EventManager.getInstance().getHeroCount());
        assertEquals("林风", EventManager.getInstance().getHero(0).getName());
        assertAt(10, 10);
        closeMessage("青石村");
    }

    @Test
    public void b_arrowsAnd2468WalkWallsAndNpcsBlockCameraFollows()
    {
        int[][] moves = {{RIGHT, 1, 0}, {LEFT, -1, 0}, {DOWN, 0, 1}, {UP, 0, -1}, {KEY_6, 1, 0}, {KEY_4, -1, 0},
            {KEY_8, 0, 1}, {KEY_2, 0, -1}};
        for (int i = 0; i < moves.length; i++)
        {
            int x = leader().getTileX(), y = leader().getTileY();
            walkTo(moves[i][0], x + moves[i][1], y + moves[i][2]);
        }
        assertAt(10, 10);
        hold(RIGHT, 800);
        assertAt(13, 10);  // 苏晴 stands on 14,10
        hold(KEY_2, 1000);
        assertAt(13, 2);  // the wall on the top two half-tile rows
        assertEquals(0, Settings.getInstance().getHealth());
        walkTo(KEY_8, 13, 30);
        assertTrue("the camera follows down", Settings.getInstance().getHealth() > 0);
    }
}
