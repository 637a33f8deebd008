/*
 * Drives one running game through the headless emulator, and the tests share its state: JUnit runs
 * them in name order, so each one relies on the battle, the hit points and the statuses the ones
 * before it left behind. Map helpers walk the party leader and close dialogue until a battle
 * screen loads. Battle helpers read private fields by reflection, force every random draw to a
 * fixed value, stop the gauges with freeze(), and then give out turns one at a time with turn().
 * Each step waits on waitIdle() before the next one starts. Run alone, most tests fail, because
 * h1, h2 and the enemies' hit points are only set up by earlier tests.
 */
package garredor;

import static garredor.GameDriver.*;
import static org.junit.Assert.*;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import event.TaskEvent;
import unnamed.*;

/**
 * The battle jobs (issue 9) in one running game on the data of src/main/data: the party walks to 石精 in 竹林
 * (battle by script event), wins, then touches the wandering slimes (escape; defeat with the revive offer).
 * Once a battle is loaded, freeze() stops the gauges, and turn() hands out turns one at a time.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest
{
    /**
     * The two heroes of the battle now shown; battleLoaded() sets them again after each battle
     * loads, and they stay null until the first one does.
     */
    static Actor h1, h2;

    /**
     * Runs once for the whole class: it boots to the main menu, starts a new game and closes the
     * opening messages, so every test continues in that same game.
     */
    @BeforeClass
    public static void startGame()
    {
        startToMainMenu();
        newGame();
        closeMessages();
    }

    // ---- the map ----

    static Npc leader()
    {
        // The party leader is the head of the EventManager's chain, and walkTo and touchMonster
        // read its position from it.
        return EventManager.getInstance().getHead();
    }

    /** Holds a key until the leader stands on the half-tile, then lets it stop there. */
    static void walkTo(int keyCode, final int x, final int y)
    {
        // holdUntil checks every 5 ms, so the key is let go as soon as the tile matches and the
        // leader does not walk past it.
        holdUntil(keyCode, "the leader at " + x + "," + y, new Check()
        {
            public boolean ok()
            {
                return leader().getTileX() == x && leader().getTileY() == y;
            }
        });
        // A pixel position equal to the screen position is taken to mean that the last step has
        // finished, so the next key press starts from a settled tile.
        waitFor("the leader to stop", 2000, new Check()
        {
            public boolean ok()
            {
                return leader().getX() == leader().getScreenX() && leader().getY() == leader().getScreenY();
            }
        });
    }

    /** Closes speech bubbles and message boxes until none is left. */
    static void closeMessages()
    {
        // Tries at most 10 rounds of 400 ms and stops early once neither an overlay nor a screen
        // is up; a longer run of messages would leave some of them open.
        for (int i = 0; i < 10; i++)
        {
            sleep(400);
            if (!OverlayManager.getInstance().isActive() && !ScreenManager.getInstance().hasScreen())
                return;
            press(FIRE);
        }
    }

    /** FIRE on whoever stands in front, then closes what is said until a battle screen is loaded. */
    static void talkIntoBattle()
    {
        press(FIRE);
        // Gives up to 20 rounds of 300 ms, and presses FIRE only while a screen is up;
        // battleLoaded then waits up to 20 s more for the battle itself.
        for (int i = 0; i < 20 && !(screen() instanceof BattleScene); i++)
        {
            sleep(300);
            if (ScreenManager.getInstance().hasScreen())
                press(FIRE);
        }
        battleLoaded();
    }

    static void battleLoaded()
    {
        // The heroes are looked up by name after each load, so h1 and h2 point at the actors of
        // the battle now on screen.
        waitForScreen("unnamed.BattleScene", 20000);
        h1 = unit("hero1");
        h2 = unit("hero2");
    }

    // ---- the battle ----

    static BattleController bc()
    {
        return BattleController.getInstance();
    }

    static Object screenField(String name)
    {
        // Reads fields of the BattleScreen singleton by reflection, so private state such as
        // phase, currentUnit and the menus can be checked.
        return field(BattleScreen.getInstance(), name);
    }

    static byte phase()
    {
        // The helpers read these phase values: -2 idle, -1 a hero's command menu, 1 and 2 the
        // skill lists, and 6 the target cursor.
        return ((Byte) screenField("phase")).byteValue();
    }

    static Actor unit(String name)
    {
        // Searches the front and back slots by name and returns the first match, or null when no
        // slot holds that name.
        Actor[] all = bc().getAllSlots();
        for (int k = 0; k < all.length; k++)
            if (all[k] != null && all[k].getName().equals(name))
                return all[k];
        return null;
    }

    static String message()
    {
        // The text comes from the overlay's pending page; with no page pending, the result is null
        // and no message matches.
        Object page = field(OverlayManager.getInstance(), "pendingPage");
        return page == null ? null : ((TaskEvent) page).getMessage();
    }

    /** Waits for the message box with the text to be open and closes it. */
    static void closeMessage(final String text)
    {
        waitFor("the message " + text, 10000, new Check()
        {
            public boolean ok()
            {
                // Both the text and an open box are required, so FIRE is never pressed before the
                // box can take it.
                return text.equals(message()) && ((PopupBox) field(OverlayManager.getInstance(), "textBox")).isOpen();
            }
        });
        press(FIRE);
    }

    static void set(Object target, String name, Object value)
    {
        try
        {
            // getDeclaredField looks only at the runtime class itself, so a field declared in a
            // superclass makes this throw a RuntimeException.
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Every random draw of the game returns roll (Rand takes nextInt()>>>1 modulo the range); null = random. */
    static void rolls(final Integer roll)
    {
        set(new Rand(), "random", roll == null ? new Random() : new Random()
        {
            public int nextInt()
            {
                // Rand shifts the draw right by one, which gives back roll unchanged for any roll
                // of zero or more; for example, 130 becomes 260 and then 130 again.
                return roll.intValue() << 1;
            }
        });
    }

    /** Stops every gauge from filling by itself (speed 0); a turn already open is given up by a failed flight. */
    static void freeze()
    {
        Actor[] all = bc().getAllSlots();
        for (int k = 0; k < all.length; k++)
            if (all[k] != null)
            {
                // With stat 7 at 0 and the energy at 0, a gauge only fills when turn() sets it by
                // hand.
                all[k].getStats()[7] = 0;
                all[k].setEnergy(0);
            }
        // Phase -1 means a hero already holds the command menu; the helper waits for that menu to
        // be open and then gives the turn up, so nothing stays pending.
        if (phase() == -1)
        {
            waitFor("the command menu", 5000, new Check()
            {
                public boolean ok()
                {
                    return ((PopupBox) screenField("commandMenu")).isOpen();
                }
            });
            fleeFails();
        }
    }

    static void fleeFails()
    {
        set(bc(), "escapeChance", new Integer(0));
        command(4);
        closeMessage("逃跑失败");
        waitIdle();
    }

    /** The title of the action the enemy of the last turn() chose. */
    static String action;

    /** Gives the unit its turn once the battle is idle: a hero's command menu opens, an enemy acts. */
    static void turn(final Actor u)
    {
        // Waiting for idle first keeps a full gauge from starting a turn in the middle of another
        // unit's action.
        waitIdle();
        u.setEnergy(100);
        waitFor("the turn of " + u.getName(), 5000, new Check()
        {
            public boolean ok()
            {
                // For an enemy, the check looks for its chosen action: either the effect found for
                // it or the current action it owns. It records that action's title in action so
                // tests can assert what was chosen.
                if (bc().isInBackRow(u))
                {
                    ItemGroup g = bc().findEffectFor(u), now = (ItemGroup) field(bc(), "currentAction");
                    if (g == null && now != null && now.getOwner() == u)
                        g = now;
                    if (g != null)
                        action = g.getTitle();
                    return g != null;
                }
                // For a hero, the turn has begun once phase is -1, the screen's current unit is
                // that hero and the command menu is open.
                return phase() == -1 && screenField("currentUnit") == u
                    && ((PopupBox) screenField("commandMenu")).isOpen();
            }
        });
    }

    /** Waits until no action runs or waits, and no menu or message is open. */
    static void waitIdle()
    {
        waitFor("the battle to be idle", 20000, new Check()
        {
            public boolean ok()
            {
                // Idle needs all four conditions at once: phase -2, no current action, an empty
                // effects list and no active overlay.
                return phase() == -2 && field(bc(), "currentAction") == null
                    && ((Vector) field(bc(), "effects")).isEmpty() && !OverlayManager.getInstance().isActive();
            }
        });
    }

    /** Picks entry n of the command menu (it keeps its selection while a list is open over it). */
    static void command(int n)
    {
        // The number of presses is counted from the index already selected; for example, with
        // entry 3 selected, picking 1 means two UP presses and then FIRE.
        ChoiceDialog menu = (ChoiceDialog) screenField("commandMenu");
        for (int i = menu.getSelectedIndex(); i < n; i++)
            press(DOWN);
        for (int i = menu.getSelectedIndex(); i > n; i--)
            press(UP);
        press(FIRE);
    }

    /** Waits for the skill or item list to open and picks entry n. */
    static void pick(final String list, int n)
    {
        waitFor("the list", 3000, new Check()
        {
            public boolean ok()
            {
                return ((PopupBox) screenField(list)).isOpen();
            }
        });
        // Counts n DOWN presses from the top, so it assumes the list opens at its first entry.
        for (int i = 0; i < n; i++)
            press(DOWN);
        press(FIRE);
    }

    /** Waits for the target cursor, moves it down n times and confirms. */
    static void target(int n)
    {
        waitFor("the target cursor", 3000, new Check()
        {
            public boolean ok()
            {
                // Phase 6 is the target cursor; the cursor starts on the first enemy or hero, and
                // each DOWN moves it one unit on.
                return phase() == 6;
            }
        });
        for (int i = 0; i < n; i++)
            press(DOWN);
        press(FIRE);
    }

    static void answerForm(String command)
    {
        waitFor("the purchase form", 10000, new Check()
        {
            public boolean ok()
            {
                return current() instanceof SmsConfirmForm;
            }
        });
        // The form's command is run directly through commandAction, with the Command read from the
        // named field, so no soft key has to be found.
        SmsConfirmForm form = (SmsConfirmForm) current();
        form.commandAction((Command) field(form, command), form);
    }

    // ---- the jobs ----

    @Test
    public void a_scriptEventStartsBattleWithLoadingBarBackgroundAndGauges() throws Exception
    {
        // The route gets the gold and items, brings the second hero in and buys double gold before
        // the field map; later tests count on all of these.
        walkTo(DOWN, 10, 14);
        press(FIRE);  // 村长: 100 gold and two 回春丹
        closeMessages();
        walkTo(UP, 10, 10);
        hold(RIGHT, 800);
        press(FIRE);  // 苏晴 joins
        closeMessages();
        press(SOFT_RIGHT);  // 神秘商店: 双倍金钱 (entry 2) through the purchase form
        sleep(600);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        answerForm("confirmCommand");
        // The test takes GameData2.isSoundEnabled() turning true as the sign that the double-gold
        // purchase was recorded.
        waitFor("double gold", 10000, new Check()
        {
            public boolean ok()
            {
                return GameData2.getInstance().isSoundEnabled();
            }
        });
        sleep(500);
        press(FIRE);  // closes "购买双倍金钱成功!..."
        sleep(600);
        press(SOFT_RIGHT);
        walkTo(DOWN, 13, 40);
        walkTo(RIGHT, 20, 40);
        waitForScreen("unnamed.GameScene", 20000);
        closeMessages();
        assertEquals("竹林", GameData.getInstance().getCurrent().getName());
        hold(DOWN, 1200);  // stops before 石精 on 6,14
        talkIntoBattle();

        // While a battle loads, the canvas renderer is a LoadingScreen, and progress of 50 or more
        // shows that the bar moved along with the load.
        LoadingScreen loading = (LoadingScreen) field(canvas(), "renderer");
        assertTrue("the loading bar followed the battle's load", loading.progress >= 50);
        // The battle's id must be the first piece id of sprite sheet group 0.
        assertEquals(SpriteSheet.getInstance().getPieceIds(0)[0], ((Short) field(screen(), "battleId")).shortValue());
        // The static screen state is 2 during a normal battle; test d checks that it leaves 2
        // during a special and comes back afterwards.
        assertEquals(2, ((Byte) field(null, BattleScene.class, "screenState")).byteValue());
        assertEquals(2, ((Object[]) screenField("sidePanels")).length);
        assertEquals("hero1", bc().getFrontRow()[0].getName());
        assertEquals("hero2", bc().getFrontRow()[1].getName());
        String[] enemies = {"史莱姆", "灰狼", "史莱姆"};
        for (int i = 0; i < 3; i++)
            assertEquals(enemies[i], bc().getBackRow()[i].getName());
        if (GameCanvas.soundOn)
            assertEquals("/resources/sound/battle.mid", SoundPlayer.getCurrentResource());
        // Gauges that rise on their own, or a command menu that opens, both show the fill works
        // before freeze() stops it.
        final int energy = h1.getEnergy() + h2.getEnergy();
        waitFor("the gauges to fill", 3000, new Check()
        {
            public boolean ok()
            {
                return h1.getEnergy() + h2.getEnergy() > energy || phase() == -1;
            }
        });
        freeze();
        for (int i = 0; i < 3; i++)
            bc().getBackRow()[i].setHp(400);  // the enemies stand until the victory test
        // An actor built from empty arrays must preload its sprites without throwing.
        new Actor("x", new String[0], new String[0], new int[0][], new int[0][]).preloadSprites();  // no groups set
        // readFully must return every one of the 20000 bytes of the stream.
        assertEquals("an image over 10 KB", 20000, PngPatcher.readFully(new java.io.ByteArrayInputStream(new byte[20000])).length);
    }

    @Test
    public void b_attackHitsTheEnemyUnderTheCursorCriticalRunsTheStrongerGroup()
    {
        Actor slime = bc().getBackRow()[0], wolf = bc().getBackRow()[1];
        h1.getStats()[6] = 0;  // crit % = stat 6 x 1: never
        turn(h1);
        command(0);
        target(1);  // from the first slime down to the wolf
        // With no critical hit, the pending action is the weapon's group; at stat 6 = 100 the
        // armor's group runs instead, and it deals more damage.
        assertSame(h1.getWeapon(), screenField("pendingAction"));
        waitIdle();
        // The first slime keeps its 400 HP, which shows the hit went to the unit under the moved
        // cursor.
        assertEquals(400, slime.getHp());
        int hit = 400 - wolf.getHp();
        assertTrue(hit > 0);
        h1.getStats()[6] = 100;  // always
        turn(h1);
        command(0);
        target(1);
        assertSame(h1.getArmor(), screenField("pendingAction"));
        waitIdle();
        // The critical hit's damage is what remains after the first hit and the wolf's current HP,
        // and it must be larger than the normal hit.
        assertTrue(400 - hit - wolf.getHp() > hit);
        h1.getStats()[6] = 0;
    }

    @Test
    public void c_spellSpendsMpOneTooDearIsRedAndRefused()
    {
        Actor slime = bc().getBackRow()[0];
        ItemGroup fire = h1.getItems()[0];
        assertEquals("火焰术", fire.getTitle());
        int mp = h1.getMp();
        turn(h1);
        command(1);
        pick("skillMenu", 0);
        target(0);
        waitIdle();
        assertTrue(fire.getCost() > 0);
        assertEquals(mp - fire.getCost(), h1.getMp());
        assertTrue(slime.getHp() < 400);
        // One MP short of the cost makes the spell unavailable, and selecting it leaves the list
        // open (phase 1).
        h1.setMp(fire.getCost() - 1);
        turn(h1);
        command(1);
        pick("skillMenu", 0);
        sleep(300);
        assertFalse(fire.isAvailable());
        assertEquals("refused: the list stays", 1, phase());
        press(SOFT_RIGHT);
        waitFor("the commands", 3000, new Check()
        {
            public boolean ok()
            {
                return phase() == -1 && ((PopupBox) screenField("commandMenu")).isOpen();
            }
        });
        fleeFails();
    }

    @Test
    public void d_specialOnlyWhileRagingRageFillsWhenHit()
    {
        ItemGroup storm = h2.getExtras()[0];
        turn(h2);
        command(2);
        pick("skillMenu", 0);
        sleep(300);
        assertFalse(storm.isAvailable());
        assertEquals(2, phase());
        press(SOFT_RIGHT);
        sleep(600);
        fleeFails();
        // Rage starts at 90; the slime's hit must raise it to 100 and add buff 0, which unlocks
        // the special.
        h2.setRage(90);
        rolls(new Integer(1));  // the slime bumps (its first action) the second hero
        turn(bc().getBackRow()[0]);
        waitIdle();
        rolls(null);
        assertEquals(100, h2.getRage());
        assertNotNull("rage", h2.findBuff(0));
        int[] hp = {bc().getBackRow()[0].getHp(), bc().getBackRow()[1].getHp(), bc().getBackRow()[2].getHp()};
        turn(h2);
        command(2);
        pick("skillMenu", 0);
        // A special switches the static screen state away from 2 while it plays.
        waitFor("the black screen of a special", 5000, new Check()
        {
            public boolean ok()
            {
                return ((Byte) field(null, BattleScene.class, "screenState")).byteValue() != 2;
            }
        });
        waitIdle();
        // The special must hurt all three enemies, after which rage is back to 0 and buff 0 is
        // gone.
        for (int i = 0; i < 3; i++)
            assertTrue(bc().getBackRow()[i].getHp() < hp[i]);
        assertEquals(0, h2.getRage());
        assertNull(h2.findBuff(0));
        assertEquals(2, ((Byte) field(null, BattleScene.class, "screenState")).byteValue());
    }

    @Test
    public void e_itemUseHealsAndLowersTheStack()
    {
        // The first stack in state 0 must be the healing item received at the start of test a.
        LayerEntry potions = Inventory.getInstance().findStacksByState(0)[0];
        assertEquals("回春丹", potions.getOwner().getName());
        int count = potions.getCount();
        // At 50 HP, a heal of 50 brings the hero to 100 and lowers the stack by one.
        h1.setHp(50);
        turn(h1);
        command(3);
        pick("itemMenu", 0);
        target(0);
        waitFor("the heal number", 5000, new Check()
        {
            public boolean ok()
            {
                // A popup timer below 20 is taken to mean that the number has started showing.
                return ((Integer) field(h1, "popupTimerHp")).intValue() < 20;
            }
        });
        assertEquals(50, ((Integer) field(h1, "popupHpValue")).intValue());
        assertSame(field(null, Actor.class, "hpNumberImage"), field(h1, "hpPopupImage"));
        waitIdle();
        assertEquals(count - 1, potions.getCount());
        assertEquals(100, h1.getHp());
    }

    @Test
    public void f_shopEntryOpensTheItemShop()
    {
        turn(h2);
        command(5);
        waitFor("the shop", 3000, new Check()
        {
            public boolean ok()
            {
                return ShopScreen.getInstance().isActive();
            }
        });
        sleep(500);
        // SOFT_RIGHT closes the shop and returns to the commands at phase -1, so fleeFails can end
        // the turn.
        press(SOFT_RIGHT);
        assertFalse(ShopScreen.getInstance().isActive());
        assertEquals("back at the commands", -1, phase());
        fleeFails();
    }

    @Test
    public void g_failedFlightCostsTheTurn()
    {
        turn(h1);
        fleeFails();
        // A failed flight empties the hero's gauge and returns the controller's phase to 0.
        assertEquals(0, h1.getEnergy());
        assertEquals(0, ((Byte) field(bc(), "phase")).byteValue());
    }

    @Test
    public void h_enemiesChooseByWeight()
    {
        final Actor wolf = bc().getBackRow()[1];
        waitFor("the seal of 冰霜风暴 to end", 10000, new Check()
        {
            public boolean ok()
            {
                return wolf.findBuff(10) == null;
            }
        });
        // Full HP sets the weights that the roll of 130 relies on.
        wolf.setHp(wolf.getMaxHp());
        // at full HP 撕咬 weighs 50 and 嚎叫 30 (once a battle): roll 130 is point 50 of 80, in the howl's part
        rolls(new Integer(130));
        turn(wolf);
        assertEquals("嚎叫", action);
        waitIdle();
        int hp1 = h1.getHp(), hp2 = h2.getHp();
        turn(wolf);
        assertEquals("the howl weighs 0 now", "撕咬", action);
        waitIdle();
        assertEquals(hp1, h1.getHp());
        assertTrue("the target by the roll too: 130 % 3 = the second hero", h2.getHp() < hp2);
        rolls(null);
        wolf.setHp(400);
    }

    @Test
    public void i_statusesEndInTimeSleepAtAHitAStatusGivenAgainStartsAnew()
    {
        // the howl put both to sleep (roll 30 of 100 < 50), the bite woke the second hero
        assertNotNull(h1.findBuff(6));
        assertNull(h2.findBuff(6));
        waitFor("the sleep to end in its time", 10000, new Check()
        {
            public boolean ok()
            {
                return h1.findBuff(6) == null;
            }
        });
        Actor slime = bc().getBackRow()[0];
        h1.setMp(h1.getMaxMp());
        rolls(new Integer(0));  // every chance succeeds: 火焰术 burns
        turn(h1);
        command(1);
        pick("skillMenu", 0);
        target(0);
        waitIdle();
        Skill burn = slime.findBuff(1);
        assertNotNull(burn);
        sleep(1500);
        // The burn's charge has moved on after 1.5 s; a second cast must keep the same buff object
        // but lower its charge.
        int charge = burn.getCharge();
        assertTrue(charge > 0);
        turn(h1);
        command(1);
        pick("skillMenu", 0);
        target(0);
        waitIdle();
        rolls(null);
        assertSame(burn, slime.findBuff(1));
        assertTrue("its time started anew", burn.getCharge() < charge);
    }

    static int popup(final Actor a, final String timer, String value)
    {
        // Waits for the named popup timer to drop below 20, then reads the matching value field;
        // the same helper serves both the HP and the MP numbers.
        waitFor("a number over " + a.getName(), 10000, new Check()
        {
            public boolean ok()
            {
                return ((Integer) field(a, timer)).intValue() < 20;
            }
        });
        return ((Integer) field(a, value)).intValue();
    }

    @Test
    public void j_damageAndMpNumbersBurnAndTimedBoostStartAndEnd()
    {
        final Actor slime = bc().getBackRow()[0];
        final int hp = slime.getHp();
        waitFor("the burn to end", 10000, new Check()
        {
            public boolean ok()
            {
                return slime.findBuff(1) == null;
            }
        });
        assertTrue("it burnt while it lasted", slime.getHp() < hp);
        // Starting from 0 MP means the MP after the hit is exactly the half of the damage that the
        // attack returns.
        h2.setMp(0);
        turn(h2);
        command(0);
        target(0);
        int damage = popup(slime, "popupTimerHp", "popupHpValue");
        assertSame(field(null, Actor.class, "hurtNumberImage"), field(slime, "hpPopupImage"));
        assertEquals("half the damage as MP", damage / 2, popup(h2, "popupTimerMp", "popupMpValue"));
        assertSame(field(null, Actor.class, "mpNumberImage"), field(h2, "mpPopupImage"));
        waitIdle();
        assertEquals(damage / 2, h2.getMp());
        final int s2 = h1.getStats()[2];
        h2.setMp(h2.getMaxMp());
        turn(h2);
        command(1);
        pick("skillMenu", 1);  // 鼓舞: stat 2 +30% on the party for 10 x 20 ticks
        waitIdle();
        // Integer arithmetic rounds the boost down; for example, stat 2 of 20 becomes 20 + 600/100
        // = 26.
        assertEquals(s2 + s2 * 30 / 100, h1.getStats()[2]);
        waitFor("the boost to end", 15000, new Check()
        {
            public boolean ok()
            {
                return h1.getStats()[2] == s2;
            }
        });
        // An AttackEffect whose targets are all null must still finish when it executes.
        AttackEffect onNobody = new AttackEffect((short) 0, false, (byte) 0);  // on its targets, here all gone
        onNobody.setTargets(new Actor[] {null, null});
        onNobody.execute();
        assertTrue(onNobody.isDone());
    }

    /** The number shown over the enemy at index i when the first hero attacks it (or casts 火焰术). */
    static int hit(int i, boolean spell)
    {
        // Gives h1 a turn, attacks or casts 火焰术 on enemy i, reads the HP number shown over that
        // enemy and waits for idle before returning it.
        turn(h1);
        if (spell)
        {
            command(1);
            pick("skillMenu", 0);
        }
        else
            command(0);
        target(i);
        int damage = popup(bc().getBackRow()[i], "popupTimerHp", "popupHpValue");
        waitIdle();
        return damage;
    }

    @Test
    public void k_damageRule()
    {
        // round(attack x 1 x power x (1 - min(defence x 0.01, 0.75))), physical s2/s3, magic s4/s5
        Actor slime = bc().getBackRow()[0], wolf = bc().getBackRow()[1];
        h1.getStats()[2] = 20;
        wolf.getStats()[3] = 10;
        // 20 x (1 - 10 x 0.01) = 18.
        assertEquals(18, hit(1, false));
        wolf.getStats()[3] = 100;
        // 100 x 0.01 = 1 is capped at 0.75, so 20 x 0.25 = 5.
        assertEquals("defence counts for 75% at most", 5, hit(1, false));
        h1.getStats()[4] = 12;
        slime.getStats()[5] = 5;
        h1.setMp(h1.getMaxMp());
        // The magic rule uses stat 4 against stat 5: 12 x the spell's power x (1 - 0.05) must
        // round to 23.
        assertEquals(23, hit(0, true));
        // Rounding takes -1.2 to the nearest whole number, -1.
        assertEquals(-1, FixedMath.roundFixed(FixedMath.parseFixed("-1.2")));
    }

    @Test
    public void l_victoryExpDoubledGoldDropLevelUpAndSkillThenTheMap()
    {
        Hero lin = EventManager.getInstance().getHero(0);
        // One experience point short of the next level, so the 40 gained from this battle cause a
        // level-up.
        lin.setExperience(lin.computeExpRequired() - 1);
        long gold = Inventory.getInstance().getGold();
        for (int i = 0; i < 3; i++)
            bc().getBackRow()[i].setHp(1);
        ItemGroup.cureTemplate = null;  // as when the battle table has no group for FlagSet items
        h1.setRage(100);
        turn(h1);
        command(2);
        pick("skillMenu", 0);
        closeMessage("战斗胜利!");
        if (GameCanvas.soundOn)
            assertEquals("/resources/sound/win.mid", SoundPlayer.getCurrentResource());
        closeMessage("获得经验40");
        closeMessage("获得金钱62");  // 8 + 15 + 8, doubled: 双倍金钱 was bought
        closeMessage("获得装备 石甲 X 1");
        closeMessage("林风升级！");
        closeMessage("林风学得法术治疗术");
        waitForScreen("unnamed.GameScene", 10000);
        assertEquals(gold + 62, Inventory.getInstance().getGold());
        assertNotNull(Inventory.getInstance().findSlot(GameData2.getInstance().getEquipmentDef(3)));
        assertEquals(2, lin.getLevel());
        // The required experience is taken off on level-up: (required - 1) + 40 - required = 39.
        assertEquals(40 - 1, lin.getExperience());
    }

    /** Walks toward the nearest wandering slime of 竹林 until a battle is loaded. */
    static void touchMonster()
    {
        // The last two map objects are taken to be the wandering slimes; only those still in the
        // detached list are chased.
        ScheduledAction[] objects = (ScheduledAction[]) field(GameData.getInstance().getCurrent(), "mapObjects");
        Vector onMap = (Vector) field(EventManager.getInstance(), "detachedObjects");
        boolean across = false;
        for (int i = 0; i < 150 && !(screen() instanceof BattleScene); i++)
        {
            Npc near = null;
            for (int k = objects.length - 2; k < objects.length; k++)
                if (onMap.contains(objects[k].getActor()) && (near == null || distance(objects[k].getActor()) < distance(near)))
                    near = objects[k].getActor();
            int dx = near.getTileX() - leader().getTileX(), dy = near.getTileY() - leader().getTileY();
            int x = leader().getTileX(), y = leader().getTileY();
            // After a step that left the tile unchanged (blocked), across flips the axis choice;
            // for example, with dx 3 and dy 1 it walks vertically instead, while dy 0 still walks
            // horizontally.
            if (across ? Math.abs(dx) <= Math.abs(dy) && dx != 0 || dy == 0 : Math.abs(dx) > Math.abs(dy))
                hold(dx > 0 ? RIGHT : LEFT, 150);
            else
                hold(dy > 0 ? DOWN : UP, 150);
            // A blocked step is the only thing that sets across, and the next step that changes
            // the tile clears it again.
            across = x == leader().getTileX() && y == leader().getTileY();
        }
        battleLoaded();
        freeze();
    }

    static int distance(Npc n)
    {
        // Distance in tiles along both axes added together.
        return Math.abs(n.getTileX() - leader().getTileX()) + Math.abs(n.getTileY() - leader().getTileY());
    }

    @Test
    public void m_wanderingMonsterStartsBattleOnTouchEscapeRunsOffToTheMap()
    {
        touchMonster();
        set(bc(), "escapeChance", new Integer(100));
        turn(h1);
        command(4);
        closeMessage("逃跑成功");
        // After the flight, the heroes have walked past the right edge of the screen before the
        // map comes back.
        assertTrue("the heroes ran off to the right", h1.getX() > LoadableScreen.screenWidth);
        waitForScreen("unnamed.GameScene", 10000);
        assertEquals("竹林", GameData.getInstance().getCurrent().getName());
    }

    /** The enemies attack until both heroes lie, then the defeat message and the revive offer's 是. */
    static void lose()
    {
        // With both heroes at 1 HP and every roll 0, each slime turn picks its first action
        // against the first hero still alive, until both are at 0.
        h1.setHp(1);
        h2.setHp(1);
        rolls(new Integer(0));  // first action, first living hero
        while (h1.getHp() > 0 || h2.getHp() > 0)
        {
            turn(bc().getBackRow()[0]);
            waitIdle();
        }
        rolls(null);
        closeMessage("我方全军覆灭");
        waitFor("the revive offer", 5000, new Check()
        {
            public boolean ok()
            {
                return field(OverlayManager.getInstance(), "pendingInput") != null
                    && ((PopupBox) field(OverlayManager.getInstance(), "choiceBox")).isOpen();
            }
        });
        // FIRE confirms the offer's first choice.
        press(FIRE);  // 是
    }

    @Test
    public void n_defeatReviveOfferConfirmedRevivesAndTheBattleGoesOn()
    {
        touchMonster();
        int s2 = h1.getStats()[2];
        lose();
        answerForm("confirmCommand");
        closeMessage("扣费成功！");
        waitIdle();
        assertEquals(h1.getMaxHp(), h1.getHp());
        assertEquals(h2.getMaxHp(), h2.getHp());
        // After the revive, stat 2 is 30% higher than before the defeat.
        assertEquals(s2 + s2 * 30 / 100, h1.getStats()[2]);
        assertEquals(0, ((Byte) field(bc(), "phase")).byteValue());
    }

    @Test
    public void o_defeatReviveOfferCancelledGameOverThenMainMenu()
    {
        // No new monster is touched: this defeat happens in the battle that test n revived and
        // left running.
        lose();
        answerForm("cancelCommand");
        closeMessage("信息发送失败，请检查话费余额是否足够扣费");
        waitForScreen("unnamed.GameOverScreen", 10000);
        waitForScreen("unnamed.MainMenuScreen", 20000);
    }
}
