/*
 * Plays the remaining scripted map events of a new game in one running game, with the tests run in
 * name order so that each one starts where the previous left the leader, the party and the
 * inventory. startGame starts the game, answers the sound prompt with FIRE, starts a new game and
 * closes the first map title. The tests then walk with WorldTest's walkTo and drive the scripts by
 * talking, picking choices and closing dialogs and messages. Private state is read through
 * reflection with field: detached objects, camera fields, sprites, zone indexes and map states.
 * The assertions check what each script changed after its message or dialog has closed.
 */
package garredor;

import static garredor.GameDriver.*;
import static garredor.WorldTest.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Behavior;
import unnamed.CameraController;
import unnamed.EventManager;
import unnamed.EventSlot;
import unnamed.GameData;
import unnamed.GameData2;
import unnamed.Hero;
import unnamed.MapRenderer;
import unnamed.MapZone;
import unnamed.Npc;
import unnamed.OverlayManager;
import unnamed.PopupBox;
import unnamed.PromptText;
import unnamed.SceneData;
import unnamed.ScreenManager;
import unnamed.Settings;
import unnamed.SoundPlayer;
import unnamed.TextPageScreen;

/**
 * The rest of the map script (issue 12), in one running game with the sound on, on 青石村's west row (x 6: quiz,
 * choice, scheduled moves, hide-and-seek) and east row (x 30: camera and music, fortune, the run purchase, a hero
 * leaving), then the zone by the village gate and 竹林's night entry.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest
{
    @BeforeClass
    public static void startGame()
    {
        start();
        sleep(1000);
        press(FIRE);  // sound on
        waitForScreen("unnamed.MainMenuScreen", 30000);
        newGame();
        // Closing the title of the start map frees the leader to walk for the first test.
        closeMessage("青石村");
    }

    /**
     * Holds the objects taken off the map; tests check membership to tell whether a script has
     * removed an NPC yet.
     */
    static Vector detached()
    {
        return (Vector) field(EventManager.getInstance(), "detachedObjects");
    }

    /**
     * Tests fetch the NPC before talking, so they keep the object even after a script moves it
     * away from this tile.
     */
    static Npc npcAt(int x, int y)
    {
        return EventManager.getInstance().findObjectAt(null, x, y);
    }

    /** Waits for a speech bubble and presses FIRE until it has gone. */
    static void closeDialog()
    {
        waitFor("a speech bubble", 5000, new Check()
        {
            public boolean ok()
            {
                return ScreenManager.getInstance().hasScreen();
            }
        });
        // FIRE is pressed for as long as any screen is up, so a bubble of several pages, or
        // several bubbles in a row, are all closed before the method returns.
        while (ScreenManager.getInstance().hasScreen())
            press(FIRE);
    }

    /** Waits for the open message box and closes it; returns its text. */
    static String closeAnyMessage()
    {
        waitFor("a message", 5000, new Check()
        {
            public boolean ok()
            {
                // A pending page alone is not enough; the text box must also be open before the
                // text is read and closed.
                return message() != null && ((PopupBox) field(OverlayManager.getInstance(), "textBox")).isOpen();
            }
        });
        String text = message();
        closeMessage(text);
        return text;
    }

    /** Waits for the open choice box and picks entry i. */
    static void choose(int i)
    {
        waitFor("a choice", 5000, new Check()
        {
            public boolean ok()
            {
                return ((PopupBox) field(OverlayManager.getInstance(), "choiceBox")).isOpen();
            }
        });
        // The cursor is taken to start on entry 0, so choose(1) presses DOWN once and then FIRE.
        for (int k = 0; k < i; k++)
            press(DOWN);
        press(FIRE);
    }

    /** Talks to the NPC the leader faces: FIRE, then the opening bubble. */
    static void talk()
    {
        press(FIRE);
        closeDialog();
    }

    /** The effect animation playing on the map, or null. */
    static unnamed.Animation effect()
    {
        // Returns the first Animation in the renderer's sprite list; the tests use it to find the
        // script's effect and its pixel position.
        Vector sprites = (Vector) field(MapRenderer.getInstance(), "sprites");
        for (int i = 0; i < sprites.size(); i++)
            if (sprites.elementAt(i) instanceof unnamed.Animation)
                return (unnamed.Animation) sprites.elementAt(i);
        return null;
    }

    /**
     * Reads a private CameraController field by name, such as target, targetX, targetY or shaking.
     */
    static Object camera(String name)
    {
        return field(CameraController.getInstance(), name);
    }

    @Test
    public void a_mapFeaturesSparklesFlagAndWanderer() throws Exception
    {
        SceneData village = GameData.getInstance().getCurrent();
        // The start map has its map effect on, with type 0 and particles, while test j expects
        // type 1 in the forest.
        assertEquals(Boolean.TRUE, field(village, "mapEffectOn"));
        assertEquals(Byte.valueOf((byte) 0), field(village, "mapEffectType"));
        assertNotNull(field(village, "particles"));
        final Npc villager = npcAt(30, 36);
        assertNotNull("the villager stands at 30,36", villager);
        // walled in on all four sides at its spawn, the wanderer picks a direction all the same (and stays put)
        final Behavior wander = (Behavior) ((Vector) field(villager, Npc.class, "listeners")).elementAt(0);
        final java.lang.reflect.Method pick = Behavior.class.getDeclaredMethod("pickDirection");
        pick.setAccessible(true);
        java.lang.reflect.Field passable = MapRenderer.class.getDeclaredField("blocked");  // true: blocked
        passable.setAccessible(true);
        boolean[][] open = (boolean[][]) passable.get(MapRenderer.getInstance());
        // The new array has the map's size with every cell true, which blocks all tiles around the
        // villager.
        boolean[][] walls = new boolean[open.length][open[0].length];
        for (int i = 0; i < walls.length; i++)
            java.util.Arrays.fill(walls[i], true);
        passable.set(MapRenderer.getInstance(), walls);
        // pickDirection runs on a daemon thread so that a call that never returned would not hang
        // the test run; join bounds the wait at two seconds.
        Thread picking = new Thread()
        {
            public void run()
            {
                try
                {
                    pick.invoke(wander);
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }
        };
        picking.setDaemon(true);
        picking.start();
        picking.join(2000);
        // The real array goes back before the assertion, so a failure cannot leave the map blocked
        // for the steps that follow.
        passable.set(MapRenderer.getInstance(), open);
        assertFalse("a boxed-in wanderer still picks a direction", picking.isAlive());
        waitFor("the villager to wander", 15000, new Check()
        {
            public boolean ok()
            {
                return villager.getTileX() != 30 || villager.getTileY() != 36;
            }
        });
        Vector sprites = (Vector) field(MapRenderer.getInstance(), "sprites");
        Object flag = null;
        // The loop does not stop at the first match, so the last AnimatedSprite in the list is
        // taken as the flag.
        for (int i = 0; i < sprites.size(); i++)
            if (sprites.elementAt(i) instanceof unnamed.AnimatedSprite)
                flag = sprites.elementAt(i);
        assertNotNull("the flag is on the map", flag);
        final Object f = flag;
        // The frame seen now is kept, and the check passes as soon as the frame index differs from
        // it.
        final Object first = field(f, "frameIndex");
        waitFor("the flag to wave", 3000, new Check()
        {
            public boolean ok()
            {
                return !first.equals(field(f, "frameIndex"));
            }
        });
    }

    @Test
    public void b_quizWrongThenRightSetsTheScholarsState()
    {
        // The scholar stands at 6,10, left of the leader; a wrong answer leaves its animation
        // index at 0 and a right one sets it to 1.
        walkTo(LEFT, 7, 10);
        Npc scholar = npcAt(6, 10);
        talk();
        choose(0);
        closeMessage("答错了,再想想吧。");
        assertEquals(0, scholar.getAnimationIndex());
        talk();
        choose(1);
        closeMessage("答对了!书生对你刮目相看。");
        assertEquals(1, scholar.getAnimationIndex());
    }

    @Test
    public void c_choiceRestThroughStageScreenHealsThenStoryGivesQuestHint()
    {
        walkTo(DOWN, 7, 14);
        // LEFT only turns the leader toward the NPC on 6,14, so the FIRE that follows talks to it.
        press(LEFT);
        Hero hero = EventManager.getInstance().getHero(0);
        // HP is set to 1 so the rest is seen to restore it; MP is checked against its maximum as
        // well.
        hero.setCurrentHp(1);
        press(FIRE);
        choose(0);
        // Resting passes through StageScreen and then returns to GameScene before the wake-up
        // message appears.
        waitForScreen("unnamed.StageScreen", 5000);
        waitForScreen("unnamed.GameScene", 10000);
        closeMessage("一觉醒来,精神百倍!");
        assertEquals(hero.getMaxHp(), hero.getCurrentHp());
        assertEquals(hero.getMaxMp(), hero.getCurrentMp());

        // Choice 1 opens the story: a text page, then a TextScroller that FIRE leaves.
        press(FIRE);
        choose(1);
        waitFor("the text page", 3000, new Check()
        {
            public boolean ok()
            {
                return TextPageScreen.getInstance().isOpen();
            }
        });
        waitForScreen("unnamed.TextScroller", 10000);
        press(FIRE);
        waitForScreen("unnamed.GameScene", 10000);
        closeMessage("任务提示:去竹林深处寻找剑仙的踪迹。");
        // The quest hint is also stored in PromptText.title, with a '$' separator where the
        // message shows a colon.
        assertEquals("任务提示$去竹林深处寻找剑仙的踪迹。", PromptText.title);
        assertEquals(7, leader().getTileX());
    }

    @Test
    public void d_scheduleWalksTurnsVanishesAndAppears()
    {
        walkTo(DOWN, 7, 18);
        press(LEFT);
        Npc watchman = npcAt(6, 18);
        talk();
        closeMessage("更夫:今晚的月亮真圆啊。");
        // By the time the first message is up, the script has already walked the watchman to 3,22,
        // facing direction 1.
        assertEquals(3, watchman.getTileX());
        assertEquals(22, watchman.getTileY());
        assertEquals(1, watchman.getDirection());
        waitFor("the effect on the watchman", 3000, new Check()
        {
            public boolean ok()
            {
                return effect() != null;
            }
        }, 5);
        // Effect positions are in pixels, 8 to a half-tile: tile 3,22 gives 24,176.
        assertEquals(3 * 8, effect().getX());
        assertEquals(22 * 8, effect().getY());
        closeMessage("更夫一眨眼不见了!");
        // While the message is open the watchman is still on the map; only after the dialog closes
        // is it detached, moved to 12,18, facing 0, with animation index 1.
        assertFalse(detached().contains(watchman));
        closeDialog();
        assertTrue(detached().contains(watchman));
        assertEquals(12, watchman.getTileX());
        assertEquals(18, watchman.getTileY());
        assertEquals(0, watchman.getDirection());
        assertEquals(1, watchman.getAnimationIndex());
    }

    @Test
    public void e_hideAndSeekNpcGoesEffectPlaysNpcComesBack()
    {
        walkTo(DOWN, 7, 22);
        press(LEFT);
        final Npc kid = npcAt(6, 22);
        talk();
        closeMessage("顽童一溜烟不见了。");
        assertFalse(detached().contains(kid));
        // A pending EventSlot marks that the effect is playing; the kid must still be on the map
        // then, because the script waits for the effect to end before going on.
        waitFor("the effect", 3000, new Check()
        {
            public boolean ok()
            {
                return EventSlot.getInstance().hasPending();
            }
        }, 5);
        assertFalse("the script waits for the effect", detached().contains(kid));
        closeDialog();
        assertFalse(EventSlot.getInstance().hasPending());
        // After the dialog the slot is clear and the same object stands at 6,22 again.
        assertSame(kid, npcAt(6, 22));
    }

    @Test
    public void f_cameraJumpPanShakeBackThenMusicStopsAndChanges()
    {
        walkTo(UP, 7, 20);
        walkTo(RIGHT, 29, 20);
        walkTo(UP, 29, 14);
        press(RIGHT);
        // The elder is looked up at 10,16, away from the leader, since the script points the
        // camera at it.
        Npc elder = npcAt(10, 16);
        talk();
        waitFor("the message", 3000, new Check()
        {
            public boolean ok()
            {
                return "远处,村长正在院子里踱步。".equals(message());
            }
        });
        assertSame(elder, camera("target"));
        closeMessage("远处,村长正在院子里踱步。");
        waitFor("the pan", 5000, new Check()
        {
            public boolean ok()
            {
                return "村口的小路通往竹林。".equals(message());
            }
        });
        // When the second message appears the pan has finished, so the view matches the camera's
        // target coordinates.
        assertEquals(camera("targetX"), Integer.valueOf(Settings.getInstance().getViewX()));
        assertEquals(camera("targetY"), Integer.valueOf(Settings.getInstance().getViewY()));
        int x = Settings.getInstance().getViewX();
        closeMessage("村口的小路通往竹林。");
        waitFor("the shake", 3000, new Check()
        {
            public boolean ok()
            {
                return "轰隆!地面一阵晃动!".equals(message());
            }
        });
        // After the shake the view is back at the x it had before, and shaking is false.
        assertEquals(x, Settings.getInstance().getViewX());
        assertEquals(Boolean.FALSE, camera("shaking"));
        closeMessage("轰隆!地面一阵晃动!");
        waitFor("the quiet", 3000, new Check()
        {
            public boolean ok()
            {
                return "四周忽然安静了下来……".equals(message());
            }
        });
        assertSame(leader(), camera("target"));
        // The camera returns to the leader and SoundPlayer's static player is null, meaning the
        // music has stopped before the new piece starts after the dialog.
        assertNull(field(null, SoundPlayer.class, "player"));
        closeMessage("四周忽然安静了下来……");
        closeDialog();
        assertTrue(SoundPlayer.getCurrentResource().endsWith("battle.mid"));
        MapZone[] zones = (MapZone[]) field(GameData.getInstance().getCurrent(), "regions");
        // The script leaves the village's first zone at action 1 and 竹林's currentIndex at 1, which
        // test j then checks.
        assertEquals(1, zones[0].getActionIndex());
        assertEquals(Integer.valueOf(1), field(GameData.getInstance().getOrCreate("竹林"), "currentIndex"));
    }

    @Test
    public void g_fortuneRandomBranchThenBranchOnPotionCount()
    {
        walkTo(DOWN, 29, 18);
        press(RIGHT);
        // Item definition 0 is the potion; none is in the inventory yet, so the first visit takes
        // the branch that gives one.
        unnamed.EquipmentItem potion = GameData2.getInstance().getEntityDef(0);
        assertNull(unnamed.Inventory.getInstance().findStack(potion));
        new event.RangeEvent(potion, new int[] {0}, new int[] {0}, new int[] {-1}, -1).execute();  // a range without target
        talk();
        String lot = closeAnyMessage();
        // The fortune branch is random, so either of the two lots passes.
        assertTrue(lot, lot.equals("上上签:此行大吉!") || lot.equals("下下签:万事小心!"));
        closeDialog();  // none: he gives one
        closeAnyMessage();
        assertEquals(1, unnamed.Inventory.getInstance().findStack(potion).getCount());
        // With one potion held, the second visit gives nothing: after half a second no message is
        // pending and the count is still 1.
        talk();
        closeAnyMessage();
        closeDialog();  // one: no gift
        sleep(500);
        assertNull(message());
        assertEquals(1, unnamed.Inventory.getInstance().findStack(potion).getCount());
    }

    @Test
    public void h_runBoughtThroughTheFormThenKey0RunsAndTheSkillUnlocks() throws Exception
    {
        walkTo(DOWN, 29, 22);
        press(RIGHT);
        // Before the purchase NUM0 does not toggle running, so paused stays false.
        assertFalse(GameData2.getInstance().isPauseEnabled());
        press(NUM0);
        assertEquals(Boolean.FALSE, field(EventManager.getInstance(), "paused"));
        talk();
        choose(0);
        waitFor("the payment form", 5000, new Check()
        {
            public boolean ok()
            {
                return current() instanceof unnamed.SmsConfirmForm;
            }
        });
        unnamed.SmsConfirmForm form = (unnamed.SmsConfirmForm) current();
        // The confirm command is sent straight to the payment form's commandAction instead of
        // being reached through key presses.
        form.commandAction((javax.microedition.lcdui.Command) field(form, "confirmCommand"), form);
        closeMessage("学会了疾行!按0键切换跑/走。");
        assertTrue(GameData2.getInstance().isPauseEnabled());
        press(NUM0);
        // After the purchase NUM0 sets paused to true, and the leader's current state becomes its
        // part 2.
        assertEquals(Boolean.TRUE, field(EventManager.getInstance(), "paused"));
        assertSame(leader().getPart(2), field(leader(), Npc.class, "currentState"));
        Hero hero = EventManager.getInstance().getHero(0);
        // Spell level 2 before this talk and 0 after it show that the script changed the hero's
        // entry 1.
        assertEquals(2, hero.spellLevels[1]);
        talk();
        closeMessage("林风领悟了新的剑技!");
        assertEquals(0, hero.spellLevels[1]);
    }

    @Test
    public void i_heroJoinsThenLeavesTheParty()
    {
        walkTo(UP, 29, 11);
        walkTo(LEFT, 14, 11);
        press(UP);
        // 苏晴 stands at 14,10 above the leader and is a Hero, so she can be checked for party
        // membership.
        Hero su = (Hero) npcAt(14, 10);
        talk();
        closeMessage("苏晴加入队伍");
        assertTrue(EventManager.getInstance().isInParty(su));
        walkTo(RIGHT, 29, 11);
        walkTo(DOWN, 29, 26);
        press(RIGHT);
        talk();
        closeMessage("苏晴离开了队伍。");
        assertFalse(EventManager.getInstance().isInParty(su));
        // Once she leaves, the party is back to one hero and she is detached from the map.
        assertEquals(1, EventManager.getInstance().getHeroCount());
        assertTrue(detached().contains(su));
    }

    @Test
    public void j_zoneOnceThenForestNightEntryScript()
    {
        walkTo(LEFT, 20, 26);
        walkTo(DOWN, 20, 32);
        closeMessage("村口的石碑上刻着一行字:夜入竹林,小心妖怪。");
        MapZone[] zones = (MapZone[]) field(GameData.getInstance().getCurrent(), "regions");
        // Closing the stone's message moves the zone to action 2, so the zone does not fire again.
        assertEquals(2, zones[0].getActionIndex());
        holdUntil(DOWN, "the forest", new Check()
        {
            public boolean ok()
            {
                // Down is held until GameData has a pending map change; then the forest loads and
                // its night entry script runs.
                return GameData.getInstance().hasPending();
            }
        });
        waitForScreen("unnamed.GameScene", 20000);
        closeMessage("夜幕降临,竹林里一片漆黑……");
        SceneData forest = GameData.getInstance().getCurrent();
        assertEquals("竹林", forest.getName());
        assertEquals(Integer.valueOf(0), field(forest, "currentIndex"));
        // The forest entered at night has currentIndex 0, effect type 1 and a night image.
        assertEquals(Byte.valueOf((byte) 1), field(forest, "mapEffectType"));
        assertNotNull(field(forest, "nightImage"));
    }
}
