/*
 * Plays the map jobs of a new game in one running game, with the tests run in name order so that
 * each one starts where the previous left the leader, the party, the gold and the maps. startGame
 * only reaches the main menu, and test a starts the new game. walkTo holds keys through GameDriver
 * until the leader reaches a tile and stops. closeMessage and readDialog wait for the overlay's
 * pending page or the ScreenManager bubble, read them through reflection and close them with FIRE.
 * gold, count and gear read the inventory, and shopChoose works a shop's list; ScriptTest imports
 * these helpers as well.
 */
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
import unnamed.GameData2;
import unnamed.Hero;
import unnamed.Inventory;
import unnamed.InventorySlot;
import unnamed.LayerEntry;
import unnamed.MapRenderer;
import unnamed.MessageBox;
import unnamed.Npc;
import unnamed.OverlayManager;
import unnamed.PopupBox;
import unnamed.SaveFile;
import unnamed.ScreenManager;
import unnamed.Settings;
import unnamed.ShopScreen;
import unnamed.SlotHolder;
import unnamed.SpeechBubble;

/**
 * The map jobs of a new game (issue 8) and the rules they rest on, one after the other in one running game on the
 * world data of src/main/data/WorldData.java (positions are half-tiles).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest
{
    /** Object indexes (WorldData.elderObj, guardObj), item indexes (potion, letter) and equipment (woodSword). */
    static final int ELDER = 2, GUARD = 6, POTION = 0, LETTER = 3, SWORD = 0;

    /**
     * Set by readDialog to the page count of the last bubble it read, for test d.
     */
    static int pages;

    @BeforeClass
    public static void startGame()
    {
        startToMainMenu();
    }

    static Npc leader()
    {
        return EventManager.getInstance().getHead();
    }

    static void assertAt(int x, int y)
    {
        assertEquals("leader x", x, leader().getTileX());
        assertEquals("leader y", y, leader().getTileY());
    }

    /**
     * Holds a key until the leader stands on x,y (in line with it) and waits until it has stopped; when a slow run
     * let it pass the tile, it walks back with the arrow keys.
     */
    static void walkTo(int keyCode, final int x, final int y)
    {
        // At most three tries: the first holds the given key, and later ones hold the arrow toward
        // the tile still left, e.g. aiming at 16,15 from 17,15 gives dx -1 and LEFT.
        for (int i = 0; i < 3 && (leader().getTileX() != x || leader().getTileY() != y); i++)
        {
            final int dx = x - leader().getTileX(), dy = y - leader().getTileY();
            int key = i == 0 ? keyCode : dx > 0 ? RIGHT : dx < 0 ? LEFT : dy > 0 ? DOWN : UP;
            holdUntil(key, "the leader at " + x + "," + y, new Check()
            {
                public boolean ok()
                {
                    // Passes once the leader has reached or passed the target on both axes: with
                    // dx 3, standing on x gives 0*3 and overshooting by one gives -1*3, both at
                    // most 0, and an overshoot is walked back on the next try.
                    return (x - leader().getTileX()) * dx <= 0 && (y - leader().getTileY()) * dy <= 0;
                }
            });
            waitFor("the leader to stop", 2000, new Check()
            {
                public boolean ok()
                {
                    // The leader must be idle with its x,y equal to its screen x,y before the next
                    // key or the tile check.
                    return leader().isIdle() && leader().getX() == leader().getScreenX()
                        && leader().getY() == leader().getScreenY();
                }
            });
        }
        assertAt(x, y);
    }

    static String message()
    {
        // The message is the text of the overlay's pending page, or null when none is pending.
        Object page = field(OverlayManager.getInstance(), "pendingPage");
        return page == null ? null : ((TaskEvent) page).getMessage();
    }

    /** Waits for the message box to be open with the text and closes it with FIRE. */
    static void closeMessage(final String text)
    {
        waitFor("the message " + text, 5000, new Check()
        {
            public boolean ok()
            {
                return text.equals(message()) && ((PopupBox) field(OverlayManager.getInstance(), "textBox")).isOpen();
            }
        });
        press(FIRE);
        waitFor("the message to close", 3000, new Check()
        {
            public boolean ok()
            {
                // Passes as soon as the text is no longer pending, so a following message with a
                // different text does not hold it up.
                return !text.equals(message());
            }
        });
    }

    static SpeechBubble bubble()
    {
        return (SpeechBubble) field(ScreenManager.getInstance(), "screen");
    }

    /** Waits for the speaker's dialog bubble, turns its pages with FIRE (counted in pages) and returns its text. */
    static String readDialog(final String speaker)
    {
        waitFor("a dialog of " + speaker, 5000, new Check()
        {
            public boolean ok()
            {
                return speaker.equals(field(bubble(), "label"));
            }
        });
        SpeechBubble b = bubble();
        // The page count and lines are read before any FIRE, so the text returned is the bubble's
        // lines as they were when it opened.
        pages = ((Integer) field(b, "pageCount")).intValue();
        StringBuffer text = new StringBuffer();
        String[] lines = (String[]) field(b, "lines");
        for (int i = 0; i < lines.length; i++)
            text.append(lines[i]);
        // With 3 pages, the first two FIRE presses move pageIndex to 1 and 2, and the last FIRE
        // closes the bubble, checked by bubble() no longer being the same object.
        for (int i = 1; i < pages; i++)
        {
            press(FIRE);
            assertEquals(i, ((Integer) field(b, "pageIndex")).intValue());
        }
        press(FIRE);
        assertNotSame(b, bubble());
        return text.toString();
    }

    /** Holds a key until the named map is up, then closes its title. */
    static void walkToMap(int keyCode, final String map, String title)
    {
        holdUntil(keyCode, "the map " + map, new Check()
        {
            public boolean ok()
            {
                return map.equals(GameData.getInstance().getCurrent().getName());
            }
        });
        // Waits for GameScene after the map name changes, since the title only shows once the map
        // scene is up.
        waitForScreen("unnamed.GameScene", 10000);
        closeMessage(title);
    }

    static long gold()
    {
        return Inventory.getInstance().getGold();
    }

    static int count(int item)
    {
        LayerEntry e = Inventory.getInstance().findStack(GameData2.getInstance().getEntityDef(item));
        // An item with no stack in the inventory counts as 0.
        return e == null ? 0 : e.getCount();
    }

    static int gear(int equipment)
    {
        InventorySlot e = Inventory.getInstance().findSlot(GameData2.getInstance().getEquipmentDef(equipment));
        return e == null ? 0 : e.getCount();
    }

    /** In a shop's list: FIRE, the second choice (购买 or 贩卖), FIRE; returns the popup's text (closed), or null. */
    static String shopChoose()
    {
        press(FIRE);
        waitFor("the choice", 3000, new Check()
        {
            public boolean ok()
            {
                return ((PopupBox) field(ShopScreen.getInstance(), "choice")).isOpen();
            }
        });
        press(DOWN);
        press(FIRE);
        sleep(300);
        PopupBox popup = (PopupBox) field(ShopScreen.getInstance(), "popup");
        // No popup after the choice gives null, as selling a potion in test g does.
        if (!popup.isOpen())
            return null;
        String text = ((String[]) field(popup, MessageBox.class, "lines"))[0];
        press(FIRE);
        return text;
    }

    @Test
    public void a_newGameLoadsStartMapHeroJoinsTitleShows() throws Exception
    {
        newGame();
        assertEquals("青石村", GameData.getInstance().getCurrent().getName());
        assertEquals(1, EventManager.getInstance().getHeroCount());
        assertEquals("林风", EventManager.getInstance().getHero(0).getName());
        assertAt(10, 10);
        closeMessage("青石村");
        // a 1x1 map whose only layer is a tile layer (no sprite layer), read by a renderer of its own
        java.lang.reflect.Constructor<MapRenderer> make = MapRenderer.class.getDeclaredConstructor();
        make.setAccessible(true);
        // A renderer of its own, made through the private constructor, so the game's own map is
        // left as it is.
        MapRenderer renderer = make.newInstance();
        renderer.load(new java.io.ByteArrayInputStream(new byte[] {0, 0, 0, 1, 0x10, 0, 0, 1, 0}), false);
        // The outer length of tileMap is the number of layers, 1 here.
        assertEquals(1, ((byte[][][]) field(renderer.getMap(), "tileMap")).length);
    }

    @Test
    public void b_arrowsAnd2468WalkCameraFollows()
    {
        // The facing codes used are 0 left, 1 right, 2 up and 3 down, for both the arrows and
        // 4/6/2/8.
        int[][] moves = {{RIGHT, 1, 0, 1}, {LEFT, -1, 0, 0}, {DOWN, 0, 1, 3}, {UP, 0, -1, 2}, {KEY_6, 1, 0, 1},
            {KEY_4, -1, 0, 0}, {KEY_8, 0, 1, 3}, {KEY_2, 0, -1, 2}};  // key, step x, step y, facing
        for (int i = 0; i < moves.length; i++)
        {
            walkTo(moves[i][0], 10 + moves[i][1], 10 + moves[i][2]);
            assertEquals("facing", moves[i][3], leader().getDirection());
            // i^1 pairs each move with its opposite (0 with 1, 2 with 3 and so on), so RIGHT is
            // undone with LEFT and the leader is back on 10,10.
            walkTo(moves[i ^ 1][0], 10, 10);
        }
        assertEquals(0, Settings.getInstance().getViewY());
        walkTo(DOWN, 10, 12);
        walkTo(LEFT, 2, 12);
        walkTo(DOWN, 2, 30);
        assertTrue("the camera follows down", Settings.getInstance().getViewY() > 0);
    }

    @Test
    public void c_wallsAndNpcsBlockSteps()
    {
        // Holding LEFT against the wall leaves the leader on 2,30 but turns it to face 0.
        hold(LEFT, 300);
        assertAt(2, 30);  // the wall fills the first two half-tile columns
        assertEquals(0, leader().getDirection());
        walkTo(UP, 2, 12);
        walkTo(RIGHT, 12, 12);
        walkTo(UP, 12, 10);
        walkTo(RIGHT, 13, 10);
        hold(RIGHT, 300);
        assertAt(13, 10);  // 苏晴 stands on 14,10
    }

    @Test
    public void d_fireTalksToFacedNpcSecondHeroJoinsAndFollows()
    {
        // The leader on 13,10 faces right toward 苏晴 on 14,10.
        press(FIRE);
        readDialog("苏晴");
        assertTrue("pages", pages >= 2);
        closeMessage("苏晴加入队伍");
        assertEquals(2, EventManager.getInstance().getHeroCount());
        Npc follower = leader().getNext();
        assertEquals("苏晴", ((Hero) follower).getName());
        walkTo(DOWN, 13, 12);
        walkTo(LEFT, 10, 12);
        walkTo(DOWN, 10, 15);
        hold(DOWN, 300);
        assertAt(10, 15);  // the elder stands on 10,16
        sleep(300);
        // The follower stands one half-tile from the leader, measured as the sum of the x and y
        // distances.
        assertEquals("follower right behind", 1,
            Math.abs(follower.getTileX() - 10) + Math.abs(follower.getTileY() - 15));
    }

    @Test
    public void e_npcRewardGivesGoldAndItems()
    {
        press(FIRE);
        readDialog("村长");
        closeMessage("获得金钱300");
        closeMessage("获得道具 回春丹 X 2");
        closeMessage("获得道具 村长的信 X 1");
        // The reward gives 300 gold, 2 potions and 1 letter; the second talk reads the elder's
        // next state and leaves the gold at 300.
        assertEquals(300, gold());
        assertEquals(2, count(POTION));
        assertEquals(1, count(LETTER));
        press(FIRE);
        assertEquals("出村往南走就是竹林,路上小心。", readDialog("村长"));  // the elder's second state
        assertEquals(300, gold());
    }

    @Test
    public void f_payRewardWithoutEnoughGoldTakesFailureBranch()
    {
        walkTo(RIGHT, 16, 15);
        press(DOWN);  // the toll keeper stands below: the leader only turns
        assertAt(16, 15);
        press(FIRE);
        readDialog("守桥人");
        // The first bubble's text is not checked; the second is the branch taken for too little
        // gold, and the gold stays at 300.
        assertEquals("没钱就别想过去!", readDialog("守桥人"));
        assertEquals(300, gold());
    }

    @Test
    public void g_shopsBuyAndSellRightSoftKeyLeaves()
    {
        walkTo(LEFT, 13, 15);
        walkTo(DOWN, 13, 21);
        walkTo(LEFT, 10, 21);
        press(DOWN);
        press(FIRE);
        readDialog("药铺老板");
        assertTrue(ShopScreen.getInstance().isActive());
        assertEquals("购买成功", shopChoose());
        // Buying one potion takes 300 to 270, and selling one takes 270 to 285; the sale shows no
        // popup, so shopChoose returns null.
        assertEquals(270, gold());
        assertEquals(3, count(POTION));
        press(RIGHT);  // the 卖 tab
        SlotHolder[] bag = (SlotHolder[]) field(ShopScreen.getInstance(), "playerInventory");
        assertEquals("回春丹", bag[0].getDetail().getName());
        assertNull(shopChoose());
        assertEquals(285, gold());
        assertEquals(2, count(POTION));
        press(SOFT_RIGHT);
        assertFalse(ShopScreen.getInstance().isActive());
        assertEquals("欢迎再来!", readDialog("药铺老板"));
    }

    @Test
    public void h_shopRefusesWhenGoldIsShort()
    {
        walkTo(RIGHT, 16, 21);
        press(DOWN);
        press(FIRE);
        readDialog("铁匠");
        assertEquals("购买成功", shopChoose());
        assertEquals("购买成功", shopChoose());
        // Two swords take the gold from 285 to 85, 100 each, so a third is refused and the gold
        // stays at 85.
        assertEquals(85, gold());
        assertEquals("金钱不足", shopChoose());
        assertEquals(85, gold());
        assertEquals(2, gear(SWORD));
        press(SOFT_RIGHT);
        readDialog("铁匠");
    }

    @Test
    public void i_teleportCellLoadsSecondMapAtDestinationAndAutosaves()
    {
        walkTo(RIGHT, 20, 21);
        walkToMap(DOWN, "竹林", "竹林小径");
        // The teleport cell loads 竹林 with the leader on 6,8 facing down and both heroes, and
        // autosaves it in slot 0.
        assertAt(6, 8);
        assertEquals(3, leader().getDirection());
        assertEquals(2, EventManager.getInstance().getHeroCount());
        assertEquals("竹林", SaveFile.getInstance().getSaves()[0].getName());
    }

    @Test
    public void j_zoneFiresOnceNpcFiresWhenTouched()
    {
        walkTo(DOWN, 6, 11);
        holdUntil(RIGHT, "the zone", new Check()
        {
            public boolean ok()
            {
                return message() != null;
            }
        });
        sleep(300);
        // The zone stops the leader at 20,11 until its message is closed; walking on to 29,11
        // brings no second message.
        assertAt(20, 11);  // the zone stops the leader
        closeMessage("林中传来一阵怪响……");
        walkTo(RIGHT, 29, 11);
        assertNull("fired once only", message());
        walkTo(DOWN, 29, 19);  // next to the guard on 30,20
        // The guard on 30,20 speaks when the leader steps next to it, without FIRE, and its
        // animation index becomes 1.
        assertEquals("站住!前面有妖怪出没,不要乱走。", readDialog("守卫"));
        assertEquals(1, GameData2.getInstance().getOrCreateObject(GUARD).getAnimationIndex());
    }

    @Test
    public void k_scriptChangesMapBackFirstMapKeepsItsStates()
    {
        walkTo(UP, 29, 16);  // round the bamboo wall, away from the wandering slimes
        walkTo(LEFT, 10, 16);
        walkTo(DOWN, 10, 29);
        hold(DOWN, 300);
        assertAt(10, 29);  // the woodcutter stands on 10,30
        press(FIRE);
        readDialog("樵夫");
        waitForScreen("unnamed.GameScene", 10000);
        closeMessage("青石村");
        assertEquals("青石村", GameData.getInstance().getCurrent().getName());
        assertAt(10, 29);
        assertEquals(2, EventManager.getInstance().getHeroCount());
        // Back in 青石村 the elder keeps animation index 1, 竹林 keeps its first region state of 1, and
        // slot 0 now holds 青石村.
        assertEquals(1, GameData2.getInstance().getOrCreateObject(ELDER).getAnimationIndex());
        assertEquals(1, ((int[]) field(GameData.getInstance().getOrCreate("竹林"), "regionStates"))[0]);
        assertEquals("青石村", SaveFile.getInstance().getSaves()[0].getName());
        // Resets an Npc built straight from unit type 0, one whose states were never set.
        new Npc(GameData2.getInstance().getUnitType(0)).reset();  // one that never had its states set
    }
}
