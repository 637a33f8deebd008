/*
 * Buys every text-message purchase and skill-shop item in one running game, and checks gold,
 * items, hero levels and the GameData2 flags after each one. A purchase that needs payment opens
 * an SmsConfirmForm, which answer confirms or cancels by calling its commandAction directly. Tests
 * run in name order and share all state, so the gold sums and flags carry over from one test to
 * the next. Test a runs first, before any gold is added. The shop menu opened in b stays open
 * through c and d, and d closes it. Test i then checks that the flags bought earlier come back
 * from the save index.
 */
package garredor;

import static garredor.GameDriver.*;
import static garredor.WorldTest.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.EventManager;
import unnamed.GameData2;
import unnamed.Hero;
import unnamed.Inventory;
import unnamed.MessageBox;
import unnamed.Npc;
import unnamed.SaveFile;
import unnamed.SkillScreen;
import unnamed.SmsConfirmForm;

/**
 * The text-message purchases and the skill shop (issue 11) in one running game: each purchase goes through the
 * form "支付提示", answered with 确定 or 取消 through the form's own commandAction from the test thread.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest
{
    @BeforeClass
    public static void startGame()
    {
        startToMainMenu();
        newGame();
        closeMessage("青石村");
    }

    static GameData2 flags()
    {
        return GameData2.getInstance();
    }

    static long gold()
    {
        return Inventory.getInstance().getGold();
    }

    /** Waits for the form and its text, answers 确定 (ok) or 取消 through its own commandAction, waits for the game. */
    static void answer(String text, boolean ok)
    {
        waitFor("the payment form", 5000, new Check()
        {
            public boolean ok()
            {
                return current() instanceof SmsConfirmForm;
            }
        });
        SmsConfirmForm form = (SmsConfirmForm) current();
        assertEquals("支付提示", form.getTitle());
        String shown = ((StringItem) form.get(0)).getText();
        assertTrue(shown, shown.startsWith(text));
        // The command comes from the form's private field and goes straight to commandAction on
        // the test thread, with no key press involved.
        form.commandAction((Command) field(form, ok ? "confirmCommand" : "cancelCommand"), form);
        // The purchase is finished only once the canvas is the current displayable again.
        waitFor("the game again", 5000, new Check()
        {
            public boolean ok()
            {
                return current() == canvas();
            }
        });
        sleep(200);
    }

    /** How many of the catalogue's item i the bag holds (WorldData: 0 回春丹, 1 清心散). */
    static int items(int i)
    {
        // findStack gives null when the bag has none of the item, and that counts as 0.
        unnamed.LayerEntry stack = Inventory.getInstance().findStack(flags().getEntityDef(i));
        return stack == null ? 0 : stack.getCount();
    }

    static MessageBox shopMessage()
    {
        return (MessageBox) field(field(screen(), "shopMenu"), "popup");
    }

    /** In the shop menu: moves to the row, presses FIRE; without a form the shop's message must be `refusal`. */
    static void shopRow(int row, String refusal)
    {
        // Starts from the shop's current cursor and moves by the difference; from cursor 5 to row
        // 2 this is three UP presses.
        int cursor = ((Integer) field(field(screen(), "shopMenu"), "cursor")).intValue();
        for (; cursor < row; cursor++)
            press(DOWN);
        for (; cursor > row; cursor--)
            press(UP);
        press(FIRE);
        // A null refusal means the caller expects a payment form and answers it itself.
        if (refusal != null)
            closeShopMessage(refusal);
    }

    /** Waits for the shop's message with the text, closes it with FIRE and waits until it has gone. */
    static void closeShopMessage(final String text)
    {
        waitFor("the shop's message " + text, 3000, new Check()
        {
            public boolean ok()
            {
                // The message lines are joined with no separator, so a text wrapped over several
                // lines still matches the one expected string.
                String[] lines = (String[]) field(shopMessage(), "lines");
                StringBuffer shown = new StringBuffer();
                for (int i = 0; i < lines.length; i++)
                    shown.append(lines[i]);
                return shopMessage().isOpen() && text.equals(shown.toString());
            }
        });
        press(FIRE);
        waitFor("the shop's message to close", 3000, new Check()
        {
            public boolean ok()
            {
                return shopMessage().isClosed();
            }
        });
    }

    @Test
    public void b_shopCancelGrantsNothingConfirmGrantsAndAutosaves()
    {
        // SOFT_RIGHT on the map opens the shop menu. This test and the two after it leave the menu
        // open.
        press(SOFT_RIGHT);
        sleep(300);
        shopRow(1, null);
        answer("双倍经验,本次发送共计发送1条短信秘籍(2元/条，共发1条", false);
        closeShopMessage("购买失败！请检查话费余额是否足够和是否已允许游戏程序发送短信！");
        // After 取消 the flag stays false and no autosave exists. After 确定 the autosave in slot 0
        // carries the map's name.
        assertFalse(flags().isTutorialShown());
        assertNull("no autosave", SaveFile.getInstance().getSaves()[0]);
        shopRow(1, null);
        answer("双倍经验", true);
        closeShopMessage("购买双倍经验成功！请注意保存游戏进度！");
        assertTrue(flags().isTutorialShown());
        assertEquals("autosaved", "青石村", SaveFile.getInstance().getSaves()[0].getName());
        // A third try on the same row brings the already-bought refusal and no form.
        shopRow(1, "你已购买该功能");
    }

    @Test
    public void c_shopRowsGrantWhatTheySell()
    {
        shopRow(3, null);
        answer("神行太保", true);
        closeShopMessage("购买神行太保成功！请注意保存游戏进度！");
        assertTrue(flags().isNewGame());
        // Fast walk shows as the leader's currentState being the same object as its
        // alternateState.
        assertSame("fast walk: the party runs", field(leader(), Npc.class, "alternateState"),
            field(leader(), Npc.class, "currentState"));
        long before = gold();
        shopRow(5, null);
        answer("包罗万有,本次发送共计发送3条短信秘籍(2元/条，共发3条", true);
        closeShopMessage("购买包罗万有成功！请注意保存游戏进度！");
        assertTrue(flags().isSoundEnabled());
        // Row 5 adds 10000 gold, and row 4 adds another 10000, so the total reaches before +
        // 20000.
        assertEquals(before + 10000, gold());
        shopRow(2, "你已购买该功能");
        shopRow(5, "你已购买该功能");
        shopRow(4, null);
        answer("富甲天下", true);
        closeShopMessage("购买富甲天下成功！请注意保存游戏进度！");
        assertEquals(before + 20000, gold());
        shopRow(7, null);
        answer("激活战斗开关", true);
        closeShopMessage("购买激活战斗开关成功！请注意保存游戏进度！");
        assertTrue(flags().isCompleted());
        // Once row 7 is bought, each further press switches musicEnabled with no form: the first
        // press turns it off and the next turns it back on.
        shopRow(7, null);
        assertFalse("辟邪 on: no encounters", flags().isMusicEnabled());
        shopRow(7, null);
        assertTrue("辟邪 off", flags().isMusicEnabled());
    }

    @Test
    public void d_fiveLevelsRefusedAtTheCapUntilItIsLifted()
    {
        Hero hero = EventManager.getInstance().getHero(0);
        hero.setLevel((byte) 16);  // four +5 purchases further on
        // Level 16 is refused by row 8 until row 6 is bought. Afterwards one purchase raises the
        // level by five, from 16 to 21.
        shopRow(8, "人物等级已满，不能继续升级，请先解除等级限制");
        assertEquals(16, hero.getLevel());
        shopRow(6, null);
        answer("解除等级限制", true);
        closeShopMessage("购买解除等级限制成功！请注意保存游戏进度！");
        assertTrue(flags().isHardMode());
        shopRow(6, "你已购买该功能");
        shopRow(8, null);
        answer("连升5级", true);
        closeShopMessage("购买连升5级成功！请注意保存游戏进度！");
        assertEquals(21, hero.getLevel());
        // Closes the shop menu that test b opened.
        press(SOFT_RIGHT);
    }

    static SkillScreen skills()
    {
        return SkillScreen.getInstance();
    }

    static String skillRow()
    {
        return ((String[]) field(skills(), "skillLabels"))[0];
    }

    /** In the skill screen: FIRE, then 购买 in the dialog if it opens; the message shown must be `text`. */
    static void buySkill(final String text)
    {
        // A null text means FIRE must open no dialog, as on a skill already at its top level.
        press(FIRE);
        if (text == null)
        {
            assertFalse("no dialog", ((unnamed.PopupBox) field(skills(), "dialog")).isOpen());
            return;
        }
        waitFor("the dialog", 3000, new Check()
        {
            public boolean ok()
            {
                return ((unnamed.PopupBox) field(skills(), "dialog")).isOpen();
            }
        });
        // DOWN and FIRE choose the dialog's second row, 购买.
        press(DOWN);
        press(FIRE);
        waitFor("the message " + text, 3000, new Check()
        {
            public boolean ok()
            {
                MessageBox m = (MessageBox) field(skills(), "messageBox");
                // Only the first line of the message box is compared.
                return m.isOpen() && text.equals(((String[]) field(m, "lines"))[0]);
            }
        });
        press(FIRE);
        sleep(300);
    }

    @Test
    public void a_skillShopRefusesWhenGoldIsShort()
    {
        // This test runs first, while the starting gold is still too low to pay for 剑诀.
        press(SOFT_RIGHT);
        sleep(300);
        press(FIRE);  // row 0 技能强化与学习
        waitFor("the skill screen", 3000, new Check()
        {
            public boolean ok()
            {
                return skills().isLoaded();
            }
        });
        assertEquals("学习技能剑诀", skillRow());
        buySkill("金钱不足");
        assertEquals("学习技能剑诀", skillRow());
        press(SOFT_RIGHT);
        assertFalse(skills().isLoaded());
    }

    @Test
    public void e_skillShopLearnsAndRaisesSkillsToTheTop()
    {
        long before = gold();
        press(SOFT_RIGHT);
        sleep(300);
        // Row 0 of the shop menu opens the skill screen.
        shopRow(0, null);
        buySkill("购买成功");
        assertEquals("升级剑诀到Lv2", skillRow());
        buySkill("购买成功");
        buySkill("购买成功");
        assertEquals("技能剑诀已满级", skillRow());
        // The three 剑诀 purchases cost 10000 in all. 回春诀 then costs 3000 more, so the total spent
        // is 13000.
        assertEquals(before - 10000, gold());
        // At its top level 剑诀 opens no dialog.
        buySkill(null);
        press(RIGHT);
        assertEquals("学习技能回春诀", skillRow());
        buySkill("购买成功");
        assertEquals(before - 13000, gold());
        press(SOFT_RIGHT);
    }

    /** Keeps closing the message box until the wanted message has been shown and closed. */
    static void closeMessagesUntil(String text)
    {
        // Closes up to five other messages before it expects the wanted one.
        for (int i = 0; i < 5 && !text.equals(message()); i++)
            closeMessage(message());
        closeMessage(text);
    }

    static Object bubble()
    {
        return field(unnamed.ScreenManager.getInstance(), "screen");
    }

    /** Waits for the speech bubble whose text starts so, and pages through it with FIRE until it is gone. */
    static void closeBubble(final String start)
    {
        waitFor("the bubble " + start, 5000, new Check()
        {
            public boolean ok()
            {
                return ((String[]) field(bubble(), "lines"))[0].startsWith(start);
            }
        });
        Object shown = bubble();
        // Presses FIRE at most five times and stops early once the bubble changes or the payment
        // form takes the display.
        for (int i = 0; i < 5 && bubble() == shown && current() == canvas(); i++)
            press(FIRE);
    }

    @Test
    public void f_scriptPurchaseRunsItsFailureOrSuccessBranch()
    {
        walkTo(UP, 10, 8);
        walkTo(RIGHT, 13, 8);  // the pedlar stands on 14,8
        press(FIRE);
        closeBubble("客官");
        answer("灵药大礼包,本次发送共计发送1条短信秘籍", false);
        closeBubble("不买也没关系");
        long before = gold();
        int potions = items(0);
        press(FIRE);
        closeBubble("客官");
        answer("灵药大礼包", true);
        // Confirming adds 1000 gold and five of item 0, 回春丹.
        closeMessagesUntil("获得道具 回春丹 X 5");
        assertEquals(before + 1000, gold());
        assertEquals(potions + 5, items(0));
    }

    static int chestState(int i)
    {
        // In the assertions below, an animation index of 0 means a closed chest and 1 means an
        // open one.
        return ((Npc[]) field(unnamed.GameData.getInstance().getCurrent(), "mapUnits"))[i].getAnimationIndex();
    }

    /** Facing a chest: FIRE, then 是 in the offer to open all chests. */
    static void offerOpenAllChests()
    {
        press(FIRE);
        waitFor("the offer", 3000, new Check()
        {
            public boolean ok()
            {
                return ((unnamed.PopupBox) field(unnamed.OverlayManager.getInstance(), "choiceBox")).isOpen();
            }
        });
        press(FIRE);  // 是
    }

    @Test
    public void g_chestOffersOpenAllChestsCancelLeavesItClosedConfirmOpensIt()
    {
        walkTo(UP, 13, 4);
        press(LEFT);  // turns to the chest on 12,4
        offerOpenAllChests();
        answer("永久开启所有宝箱,本次发送共计发送1条短信秘籍", false);
        closeMessage("支付失败，请检查手机话费余额是否足够支付！");
        assertEquals("closed", 0, chestState(0));
        // The cancelled offer leaves vibrationEnabled false and the chest closed.
        assertFalse(flags().isVibrationEnabled());
        int tonics = items(1);
        offerOpenAllChests();
        answer("永久开启所有宝箱", true);
        closeMessage("支付成功，请注意保存");
        closeMessagesUntil("获得道具 清心散 X 2");
        assertEquals("open", 1, chestState(0));
        assertEquals(tonics + 2, items(1));
        assertTrue(flags().isVibrationEnabled());
        // After the purchase, the second chest opens at once with no offer.
        walkTo(RIGHT, 15, 4);  // the second chest, on 16,4, opens at once
        press(FIRE);
        closeMessage("获得装备草鞋 X 1");
        assertEquals(1, chestState(1));
    }

    @Test
    public void h_skillAtItsLevelIsUsableInBattle()
    {
        walkTo(DOWN, 15, 40);
        walkTo(RIGHT, 20, 40);  // to 竹林
        waitForScreen("unnamed.GameScene", 20000);
        closeMessage("竹林小径");
        walkTo(DOWN, 6, 13);  // 石精 stands on 6,14
        BattleTest.talkIntoBattle();
        BattleTest.freeze();
        unnamed.Actor h1 = BattleTest.h1, slime = BattleTest.bc().getBackRow()[0];
        unnamed.ItemGroup[] spells = h1.getItems();
        // The last group belongs to the skill bought in test e.
        int n = spells.length - 1;
        assertEquals("剑诀 Lv3 gives its own group only", "剑气斩·叁", spells[n].getTitle());
        assertEquals("火焰术", spells[0].getTitle());
        int mp = h1.getMp(), hp = slime.getHp();
        BattleTest.turn(h1);
        BattleTest.command(1);
        BattleTest.pick("skillMenu", n);
        BattleTest.target(0);
        BattleTest.waitIdle();
        // Using the skill lowers the hero's MP by exactly the group's cost.
        assertEquals(mp - spells[n].getCost(), h1.getMp());
        assertTrue(slime.getHp() < hp);
    }

    @Test
    public void i_boughtFlagsSurviveARestartInTheSaveIndex() throws Exception
    {
        // These six flags were set by purchases in the earlier tests.
        String[] bought = {"newGame", "tutorialShown", "soundEnabled", "vibrationEnabled", "hardMode", "completed"};
        for (int i = 0; i < bought.length; i++)
        {
            java.lang.reflect.Field f = GameData2.class.getDeclaredField(bought[i]);
            f.setAccessible(true);
            f.setBoolean(flags(), false);  // as a new start of the game has them
        }
        SaveFile.getInstance().load();  // what the game reads at start-up
        // Each flag cleared above must be true again after load.
        for (int i = 0; i < bought.length; i++)
            assertTrue(bought[i], ((Boolean) field(flags(), bought[i])).booleanValue());
        SaveFile.getInstance().selectSlot(SaveFile.getInstance().getSaves()[0]);  // 读取 the autosave
        sleep(500);
        waitForScreen("unnamed.GameScene", 20000);
        // The fast walk bought in test c comes back when the autosave is loaded.
        assertSame("fast walk: the party runs", field(leader(), Npc.class, "alternateState"),
            field(leader(), Npc.class, "currentState"));
    }
}
