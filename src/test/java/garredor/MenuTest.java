package garredor;

import static garredor.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.*;

/**
 * The map menu jobs (issue 10) in one running game: the veteran (WorldData's issue-10 block) gives gold, items and
 * 皮甲, 苏晴 joins, then each menu entry is used with the keys a player presses.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    @BeforeClass
    public static void startGame()
    {
        startToMainMenu();
        newGame();
        WorldTest.closeMessage("青石村");
        WorldTest.walkTo(UP, 10, 7);  // the veteran on 10,6
        talk();
        WorldTest.walkTo(DOWN, 10, 10);
        WorldTest.walkTo(RIGHT, 13, 10);
        talk();
        assertEquals(2, party().getHeroCount());
    }

    /** Presses FIRE (the action key on the map) and then again while a dialog or message box is open. */
    static void talk()
    {
        press(FIRE);
        for (int i = 0; i < 40 && (ScreenManager.getInstance().hasScreen() || OverlayManager.getInstance().isActive()); i++)
        {
            sleep(300);
            press(FIRE);
        }
        sleep(300);
    }

    static EventManager party()
    {
        return EventManager.getInstance();
    }

    static Object scene(String name)
    {
        return field(screen(), name);
    }

    static int state()
    {
        return ((Byte) scene("state")).intValue();
    }

    /** Opens the sliding menu with the left soft key and chooses its row with 5; waits for the menu state. */
    static void menu(int row, final int wantedState)
    {
        press(SOFT_LEFT);
        waitFor("the sliding menu", 3000, new Check()
        {
            public boolean ok()
            {
                return ((SlidingMenu) scene("selectionMenu")).isOpen();
            }
        });
        for (int i = 0; i < row; i++)
            press(DOWN);
        press(NUM5);
        assertEquals(wantedState, state());
    }

    /** Leaves a menu screen with the key and closes the sliding menu with the right soft key. */
    static void leave(int key)
    {
        if (key != 0)
            press(key);
        assertEquals(1, state());
        press(SOFT_RIGHT);
        waitFor("the map", 3000, new Check()
        {
            public boolean ok()
            {
                return state() == 0;
            }
        });
    }

    static int count(String item)
    {
        LayerEntry[] s = Inventory.getInstance().getItemStacks();
        for (int i = 0; i < s.length; i++)
            if (s[i].getOwner().getName().equals(item))
                return s[i].getCount();
        InventorySlot[] g = Inventory.getInstance().getSlotStacks();
        for (int i = 0; i < g.length; i++)
            if (g[i].getItem().getName().equals(item))
                return g[i].getCount();
        return 0;
    }

    static String worn(Hero hero, int part)
    {
        Equipment e = hero.getEquipment()[part];
        return e == null ? null : e.getName();
    }

    @Test
    public void a_equipmentSwapsUnequipsAndChangesStats()
    {
        Hero su = party().getHero(1);
        Hero lin = party().getHero(0);
        int defence = su.getStat((byte) 3, true), maxHp = su.getMaxHp();
        assertEquals("布衣", worn(su, 2));
        menu(0, 2);
        EquipScreen screen = (EquipScreen) scene("equipScreen");
        press(RIGHT);
        press(DOWN);
        press(DOWN);
        press(LEFT);  // 林风 wears nothing there: the strip below the parts goes empty
        assertNull(field(field(screen, "descriptionLabel"), "lines"));
        press(RIGHT);
        press(FIRE);
        assertArrayEquals(new String[] {"卸载", "皮甲"}, (String[]) field(screen, "items"));
        press(DOWN);
        assertEquals(defence + 4, su.getStatWith((byte) 3, (byte) 2, (Equipment) ((InventorySlot[]) field(screen, "availableItems"))[0].getItem()));
        press(FIRE);
        assertEquals("皮甲", worn(su, 2));
        assertEquals("身体装备,体质+8,防御+8", su.getEquipment()[2].getDescription());  // the strip below the parts
        assertEquals(1, count("布衣"));
        assertEquals(0, count("皮甲"));
        assertEquals(defence + 4, su.getStat((byte) 3, true));
        assertEquals(maxHp + 80, su.getMaxHp());
        press(FIRE);
        press(FIRE);  // row 0: 卸载
        assertNull(worn(su, 2));
        assertEquals(1, count("皮甲"));
        assertEquals(defence - 4, su.getStat((byte) 3, true));
        press(LEFT);  // 林风 wears 皮甲: his HP stays, his maximum rises by 80
        press(FIRE);
        press(DOWN);
        press(DOWN);  // 布衣, 皮甲: the bag's order
        press(FIRE);
        assertEquals("皮甲", worn(lin, 2));
        assertEquals(120, lin.getCurrentHp());
        assertEquals(200, lin.getMaxHp());
        leave(SOFT_RIGHT);
    }

    @Test
    public void b_itemsRestoreOnAHeroOrThePartyAndRefuseABattleItem()
    {
        Hero lin = party().getHero(0);
        menu(1, 3);
        InventoryScreen screen = (InventoryScreen) scene("inventoryScreen");
        final ItemListPanel list = (ItemListPanel) field(screen, "itemList");
        waitFor("the item list", 3000, new Check()
        {
            public boolean ok()
            {
                return list.isOpen();
            }
        });
        LayerEntry[] usable = (LayerEntry[]) field(screen, "stacks");
        assertEquals(3, usable.length);  // 回春丹, 八珍汤, 解毒散; not 村长的信 or 剑诀
        press(FIRE);  // 回春丹: pick a hero
        sleep(500);
        press(FIRE);  // 林风
        assertEquals(170, lin.getCurrentHp());
        assertEquals(0, count("回春丹"));
        sleep(500);
        press(FIRE);  // 八珍汤 (now the first row): the whole party at once
        assertEquals(200, lin.getCurrentHp());
        assertEquals(0, count("八珍汤"));
        press(FIRE);  // 解毒散 works only in battle: refused on every hero
        sleep(500);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        assertEquals(1, count("解毒散"));
        press(SOFT_RIGHT);  // back to the list
        sleep(500);
        leave(SOFT_RIGHT);
    }

    @Test
    public void c_statusShowsEachHeroWithGearAndGold()
    {
        menu(3, 4);
        CharacterStatusScreen screen = (CharacterStatusScreen) scene("statusScreen");
        assertEquals("林风", ((Hero) field(screen, "selectedRole")).getName());
        assertEquals("200/200", ((String[]) field(screen, "labels"))[1]);
        assertEquals("50", field(screen, "goldText"));
        press(RIGHT);
        assertEquals("苏晴", ((Hero) field(screen, "selectedRole")).getName());
        leave(FIRE);
    }

    @Test
    public void d_helpScrollsTheStory()
    {
        menu(4, 6);
        final TextPanel help = (TextPanel) scene("helpScreen");
        waitFor("the help text", 3000, new Check()
        {
            public boolean ok()
            {
                return help.isOpen();
            }
        });
        press(DOWN);
        press(DOWN);
        assertEquals(2, ((Integer) field(help, "scrollOffset")).intValue());
        press(UP);
        assertEquals(1, ((Integer) field(help, "scrollOffset")).intValue());
        press(NUM5);
        waitFor("the help to close", 3000, new Check()
        {
            public boolean ok()
            {
                return state() == 1;
            }
        });
        leave(0);
    }

    @Test
    public void e_soundOffStopsTheMapMusicAndOnPlaysIt()
    {
        menu(2, 5);
        sleep(400);
        press(DOWN);  // 声音-关
        press(NUM5);
        assertFalse(GameCanvas.soundOn);
        assertNull(field(null, SoundPlayer.class, "player"));
        sleep(600);  // the choice closes, back in the sliding menu on the same row
        press(NUM5);
        sleep(400);
        press(UP);  // 声音-开
        press(NUM5);
        assertTrue(GameCanvas.soundOn);
        assertEquals(GameCanvas.getMusicPath(0), SoundPlayer.getCurrentResource());
        assertNotNull(field(null, SoundPlayer.class, "player"));
        sleep(600);
        leave(0);
        // the row the menus preselect, past the first window, after scrolling, and under a question
        ChoiceDialog list = new ChoiceDialog();
        String[] rows = new String[30];
        for (int i = 0; i < rows.length; i++)
            rows[i] = "第" + i + "行";
        list.setItems(rows);
        list.setSelectedIndex(25);
        assertEquals(25, list.getSelectedIndex());
        list.setSelectedIndex(1);
        assertEquals(1, list.getSelectedIndex());
        list.show("问", rows);
        list.setSelectedIndex(25);
        assertEquals("第25行", list.getSelected());
    }

    /** The save screen of the map menu, or of the main menu's load entry. */
    static SaveMenuScreen saveScreen()
    {
        return (SaveMenuScreen) scene(screen() instanceof GameScene ? "saveScreen" : "inputPanel");
    }

    /** Waits until the save screen's popups are closed (its state 0). */
    static void popupsClosed(final SaveMenuScreen screen)
    {
        waitFor("the popup to close", 3000, new Check()
        {
            public boolean ok()
            {
                return ((Byte) field(screen, "state")).byteValue() == 0;
            }
        });
    }

    /** On the save screen: FIRE on the chosen slot, then the popup's second row (保存/读取) with FIRE. */
    static void secondRow(String popup)
    {
        press(FIRE);
        final ChoiceDialog list = (ChoiceDialog) field(saveScreen(), popup);
        waitFor("the popup", 3000, new Check()
        {
            public boolean ok()
            {
                return list.isOpen();
            }
        });
        press(DOWN);
        press(FIRE);
    }

    @Test
    public void f_saveToSlot1OverwriteAfterYesSlot0RefusesQuestTab()
    {
        menu(5, 7);
        SaveMenuScreen screen = saveScreen();
        SaveGame auto = SaveFile.getInstance().getSaves()[0];
        press(FIRE);  // slot 0: the autosave tip, closed by any key
        assertEquals(4, ((Byte) field(screen, "state")).byteValue());
        sleep(500);
        press(FIRE);
        popupsClosed(screen);
        assertSame(auto, SaveFile.getInstance().getSaves()[0]);
        press(DOWN);
        secondRow("listPopup");  // 保存 on the empty slot 1: saved at once
        SaveGame first = SaveFile.getInstance().getSaves()[1];
        assertEquals("青石村", first.getName());
        popupsClosed(screen);
        sleep(1100);
        secondRow("listPopup");  // 保存 on the filled slot 1: asks 覆盖? first
        sleep(500);
        assertSame(first, SaveFile.getInstance().getSaves()[1]);
        assertEquals(3, ((Byte) field(screen, "state")).byteValue());
        press(DOWN);  // 是
        press(FIRE);
        assertTrue(SaveFile.getInstance().getSaves()[1].getTimestamp() > first.getTimestamp());
        assertEquals(first.getRecordId(), SaveFile.getInstance().getSaves()[1].getRecordId());
        popupsClosed(screen);
        press(RIGHT);
        press(RIGHT);  // 任务: the veteran's quest hint
        String[] lines = (String[]) field(screen, "questLines");
        assertEquals("任务提示", lines[0]);
        assertTrue(lines[1].startsWith("把村长的信"));
        leave(SOFT_RIGHT);
    }

    static String[] snapshot()
    {
        Hero lin = party().getHero(0), su = party().getHero(1);
        return new String[] {GameData.getInstance().getCurrent().getName(),
            String.valueOf(Inventory.getInstance().getGold()), count("解毒散") + " " + count("布衣") + " " + count("皮甲"),
            WorldTest.leader().getTileX() + "," + WorldTest.leader().getTileY(), party().getHeroCount() + " " + su.getTileX() + "," + su.getTileY(),
            worn(lin, 2) + " " + worn(su, 2), lin.getCurrentHp() + " " + lin.getLevel(),
            String.valueOf(party().findObjectAt(null, 10, 6).getAnimationIndex())};  // the veteran's state
    }

    static void loaded(String[] saved)
    {
        waitForScreen("unnamed.GameScene", 20000);
        assertArrayEquals(saved, snapshot());
    }

    @Test
    public void g_loadFromTheMenuAndFromTheMainMenuRestoresTheSave()
    {
        final String[] saved = snapshot();
        WorldTest.walkTo(DOWN, 13, 14);
        menu(0, 2);
        press(RIGHT);  // 苏晴, still on the row 身体
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals("布衣", worn(party().getHero(1), 2));
        leave(SOFT_RIGHT);
        menu(5, 7);
        press(RIGHT);  // 读取
        press(DOWN);
        secondRow("listPopup");
        loaded(saved);
        WorldTest.closeMessage("青石村");
        menu(5, 7);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);  // 系统: 返回主菜单
        press(FIRE);
        waitForScreen("unnamed.MainMenuScreen", 10000);
        press(NUM5);
        sleep(1500);
        press(RIGHT);  // 读取游戏
        press(FIRE);
        press(DOWN);
        secondRow("listPopup");
        loaded(saved);
    }

    @Test
    public void h_aSaveCutShortShowsTheErrorInsteadOfAHalfLoadedGame() throws Exception
    {
        WorldTest.closeMessage("青石村");
        int record = SaveFile.getInstance().getSaves()[1].getRecordId();
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("GarreDor1.1", false);
        byte[] data = store.getRecord(record);
        store.setRecord(record, data, 0, data.length - 1);
        store.closeRecordStore();
        menu(5, 7);
        press(RIGHT);  // 读取
        press(DOWN);
        secondRow("listPopup");
        for (int i = 0; i < 200 && errorMessage() == null; i++)
            sleep(50);
        assertEquals("java.io.EOFException", errorMessage());
    }
}
