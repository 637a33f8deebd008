import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * World data files under /resources/version2/hn/map/ (see MakeData and ../shared/gaps/world.md §3, items.md §3.2):
 * the map sprite sheet, the catalogue base.bin and two maps, 青石村 (start) and 竹林.
 *
 * Everything is kept in lists that are written out at the end of make(), so other issues can APPEND without
 * restructuring: a catalogue entry with item()/equipment()/unitType()/object() (the returned index is stable),
 * a map's event with map.event(...), its NPCs with map.object(...), zones, teleports, images, encounter monsters
 * (map.encounters), chests (map.chests), simple NPCs. Put each issue's additions in a block of its own in make(),
 * after the "issue 8" block and before the "write everything" block. Half-tile coordinates (hx, hy) throughout.
 */
class WorldData extends MakeData
{
    static final String M = "/resources/version2/hn/map/";
    static final byte LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3;

    static Sheet sheet = new Sheet();
    /** Catalogue sections of base.bin in order; each list entry writes one record. */
    static List<Consumer<Bits>> sms = new ArrayList<>(), items = new ArrayList<>(), equipment = new ArrayList<>(),
        unitTypes = new ArrayList<>(), heroes = new ArrayList<>(), objects = new ArrayList<>(),
        links = new ArrayList<>(), initialStates = new ArrayList<>();
    static Rec globalEvent;
    static String startMap;
    static int startEntry;

    // ---- indexes named by the data (catalogue entries, objects, animations) ----
    static int potion, tonic, antidote, letter, swordArt;
    static int woodSword, clothArmour, boots, stoneArmour;
    static int hero1Type, hero2Type;
    static int hero1Obj, hero2Obj, elderObj, herbalistObj, smithObj, tollObj, guardObj, woodcutterObj;
    static MapFile village, forest;
    static int heartArt, pedlarObj;  // issue 11
    static int soup, leatherArmour, veteranObj;  // issue 10

    static void make() throws IOException
    {
        // ---- issue 8: the sheet, the catalogue, 青石村 and 竹林 ----
        String[] tileNames = {"grass", "wall", "path", "water", "bamboo", "soil"};
        int[] tileColours = {0x58a848, 0x707070, 0xc8a870, 0x3070d0, 0x2e6b20, 0x8a6a40};
        for (int i = 0; i < tileNames.length; i++)
        {
            sheet.clip(sheet.image(tileNames[i]), 0, 0, 16, 16, 0, 0);  // clip i = tile type i
            png(M + "image/" + tileNames[i] + ".png", 16, 16, tileColours[i]);
        }
        int[] hero1 = figure("hero1", 0x2050e0, 32);
        int[] hero2 = figure("hero2", 0xc040c0, 32);
        hero1Type = unitType(hero1[0]);
        hero2Type = unitType(hero2[0]);
        int elderType = unitType(figure("elder", 0xf0f0f0, 16)[0]);
        int herbalistType = unitType(figure("herbalist", 0xf0d020, 16)[0]);
        int smithType = unitType(figure("smith", 0x903020, 16)[0]);
        int tollType = unitType(figure("toll", 0xf08020, 16)[0]);
        int guardType = unitType(figure("guard", 0x405070, 16)[0]);
        int childType = unitType(figure("child", 0xff90b0, 16)[0]);
        int woodcutterType = unitType(figure("woodcutter", 0x806020, 16)[0]);

        potion = item("回春丹", "恢复50点体力", 30, 0, b -> b.b(0).bool(false).bool(false).bool(false).s12(50).s12(0));
        tonic = item("清心散", "恢复30点灵气", 40, 0, b -> b.b(0).bool(false).bool(false).bool(false).s12(0).s12(30));
        antidote = item("解毒散", "解除中毒(战斗中使用)", 20, 0, b ->
        {
            b.b(1).bool(false);
            for (int s = 0; s < 11; s++)
                b.bool(s == 5);  // status type 5 is poison (毒, Regen)
        });
        letter = item("村长的信", "村长托你带给竹林守卫的信", 0, 1, null);
        swordArt = item("剑诀", "剑法心诀,战斗中可施展剑技", 0, 2, null);
        woodSword = equipment("木剑", "", 3, 2, 100, new int[][] {{2, 0, 5}});
        clothArmour = equipment("布衣", "", 2, 2, 80, new int[][] {{3, 0, 4}});
        boots = equipment("草鞋", "", 4, 2, 60, new int[][] {{7, 0, 3}});

        // heroes: battle actor keys hero1/hero2, portrait = battle sheet blocks 1/2 (BattleData.HERO1/HERO2)
        int h1 = hero("林风", hero1Type, false, hero1, 1, new int[] {12, 8, 20, 10, 12, 8, 15, 200},
            new int[] {3, 2, 3, 2, 2, 2, 1, 5}, new int[7], "hero1", new int[] {1, 2, 1, 1, 1}, new int[] {1}, "hero1.png");
        int[] h2gear = new int[7];
        h2gear[2] = clothArmour + 1;  // 1 + index: starts wearing 布衣
        int h2 = hero("苏晴", hero2Type, true, hero2, 2, new int[] {10, 12, 12, 8, 22, 12, 10, 180},
            new int[] {2, 3, 2, 2, 3, 2, 1, 4}, h2gear, "hero2", new int[] {1, 1, 1, 1, 1}, new int[] {1}, "hero2.png");
        hero1Obj = heroObject(h1, 1);
        hero2Obj = heroObject(h2, 1);
        elderObj = object(elderType, 2);
        herbalistObj = object(herbalistType, 1);
        smithObj = object(smithType, 1);
        tollObj = object(tollType, 1);
        guardObj = object(guardType, 2);
        woodcutterObj = object(woodcutterType, 1);
        links.add(b -> b.b(h1).b(1).s12(swordArt));
        globalEvent = rec(task("神秘商店暂未开放", -1));

        village = new MapFile("青石村", "青石村", 0, new String[] {
            "####################",
            "#..................#",
            "#............#####.#",
            "#............#####.#",
            "#............#####.#",
            "#..................#",
            "#..................#",
            "#..................#",
            "#..................#",
            "#..................#",
            "#..................#",
            "#..................#",
            "#..................#",
            "#.~~~..............#",
            "#.~~~..............#",
            "#..................#",
            "#..................#",
            "#.........,........#",
            "#.........,........#",
            "#.........,........#",
            "#.........,........#",
            "#.........,........#",
            "#.........,........#",
            "####################"});
        forest = new MapFile("竹林", "竹林小径", 1, new String[] {
            "########################",
            "#::::::::::::::::::::::#",
            "#::,:::::::::::::::::::#",
            "#::,:::::::::::::::::::#",
            "#::,,,,,,,,,,,,,,::::::#",
            "#::::::::::::::::,:::::#",
            "#::::::::::::::::,:::::#",
            "#::::::::::::::::,:::::#",
            "#::::::::::::::::,:::::#",
            "#:::::::::::##:::,:::::#",
            "#:::::::::::##:::,:::::#",
            "#:::::::::::##:::,:::::#",
            "#:::::::::::##:::::::::#",
            "#::::::::::::::::::::::#",
            "#::::::::::::::::::::::#",
            "#::::::::::::::::::::::#",
            "#::::::::::::::::::::::#",
            "#::::::::::::::::::::::#",
            "#::::::::::::::::::::::#",
            "#::::::::::::::::::::::#",
            "#::::::::::::::::::::::#",
            "########################"});
        village.images("grass.png", "wall.png", "path.png", "water.png", "elder.png", "herbalist.png", "smith.png",
            "toll.png", "child.png", "hero1.png", "hero2.png");
        forest.images("bamboo.png", "wall.png", "path.png", "soil.png", "guard.png", "woodcutter.png");

        // 青石村 entry 0 (new game): 林风 joins the party, the camera takes him, later entries show the title
        village.entry(village.event(rec(place(hero1Obj, true, 1), camera(hero1Obj, 2),
            group(3, entryCall(village.name, 1)), task(village.title, -1))));
        village.entry(-1);
        village.object(hero1Obj, 0, 10, 10, DOWN, -1, -1);
        village.object(hero2Obj, 0, 14, 10, DOWN, 2, village.event(rec(
            dialog("苏晴", "林大哥,你要去竹林吗?我也想到外面看看,带上我吧!", 1), place(hero2Obj, true, 2),
            task("苏晴加入队伍", -1))));
        village.object(elderObj, 0, 10, 16, DOWN, 2, village.event(rec(
            dialog("村长", "年轻人,近来竹林里不太平。这些盘缠和药你拿去,路上用得着。这封信请交给竹林的守卫。", 1),
            reward(true, 100, new int[][] {{potion, 2}, {letter, 1}}, new int[0][], 2, -1),
            group(-1, objectCall(elderObj, 1)))));
        village.object(elderObj, 1, 10, 16, DOWN, 2, village.event(rec(
            dialog("村长", "出村往南走就是竹林,路上小心。", -1))));
        village.object(tollObj, 0, 16, 16, DOWN, 2, village.event(rec(
            dialog("守桥人", "想过我这座桥?先交五百两过桥费!", 1),
            reward(false, 500, new int[0][], new int[0][], 2, 3),
            dialog("守桥人", "好,你可以过去了。", -1),
            dialog("守桥人", "没钱就别想过去!", -1))));
        village.object(herbalistObj, 0, 10, 22, DOWN, 2, village.event(rec(
            dialog("药铺老板", "客官要买点什么?", 1), shop(true, new int[] {potion, tonic, antidote}, 2),
            dialog("药铺老板", "欢迎再来!", -1))));
        village.object(smithObj, 0, 16, 22, DOWN, 2, village.event(rec(
            dialog("铁匠", "看看我打的兵器吧。", 1), shop(false, new int[] {woodSword, clothArmour, boots}, 2),
            dialog("铁匠", "慢走。", -1))));
        village.teleport(20, 40, 6, 8, forest.name, DOWN);
        village.simpleType = childType;
        village.simple(24, 12, rec(dialog("小孩", "听说竹林里有会动的石头!", -1)));

        // 竹林: no entry script (title and autosave on every entry), a one-shot zone, a guard who speaks when
        // touched, a woodcutter who takes the party back to the village by script
        forest.entry(-1);
        forest.zone(160, 80, 32, 32, forest.event(rec(group(1, zoneCall(forest.name, 0, 1)),
            task("林中传来一阵怪响……", -1))), -1);
        forest.object(guardObj, 0, 30, 20, LEFT, -1, forest.event(rec(group(1, objectCall(guardObj, 1)),
            dialog("守卫", "站住!前面有妖怪出没,不要乱走。", -1))));
        forest.object(guardObj, 1, 30, 20, LEFT, 2, forest.event(rec(dialog("守卫", "小心林中的妖怪。", -1))));
        forest.object(woodcutterObj, 0, 10, 30, DOWN, 2, forest.event(rec(
            dialog("樵夫", "天快黑了,我带你抄近路回村吧。", 1), mapChange(village.name, -1))));
        forest.teleport(6, 4, 20, 38, village.name, UP);
        startMap = village.name;
        startEntry = 0;

        // ---- other issues: add blocks here (items, events, NPCs, zones, chests, encounters) ----

        // ---- issue 9: battles (enemy keys and battle-sheet blocks from BattleData) ----
        // the battle menu's 商店 (command 5) runs the global event: an item shop
        globalEvent = rec(shop(true, new int[] {potion, tonic, antidote}, -1));
        stoneArmour = equipment("石甲", "石精身上剥下的硬壳", 2, 2, 200, new int[][] {{3, 0, 8}});
        // 石精 in 竹林: talking to it starts a battle with two slimes and a wolf; it always drops 石甲
        forest.simpleType = unitType(figure("stone", 0x909090, 16)[0]);
        forest.images("stone.png", "slimemap.png");
        forest.simple(6, 14, rec(dialog("石精", "吼……擅闯竹林者,死!", 1),
            battle(new String[] {"史莱姆", "灰狼", "史莱姆"}, 30, false, 100, new int[] {stoneArmour}, 2, 3),
            mode(0), mode(1)));
        // wandering slimes in 竹林: touching one starts a battle with one or two of 史莱姆/灰狼
        int slimeType = unitType(figure("slimemap", 0x30d060, 16)[0]);
        forest.encounters = b ->
        {
            b.b(slimeType);
            rec(battle(new String[] {"史莱姆", "灰狼"}, 50, true, 20, new int[] {woodSword}, -1, -1)).into(b);
            b.b(2).s12(30).s12(32).b(0).s12(14).s12(36).b(0);
        };

        // ---- issue 12: one use of each remaining event type and map feature (builders below, "issue 12") ----
        village.effect = 0;  // sparkles
        forest.effect = 1;   // night overlay
        int fx1 = fxClip("fx1", 0xffff80), fx2 = fxClip("fx2", 0xffffff);
        int fx = sheet.animation(new int[] {fx1, fx2, fx1, fx2}, 2);  // an effect animation of four frames, played once
        int flag = sheet.animation(new int[] {fxClip("flag1", 0xe02020), fxClip("flag2", 0x2020e0)}, 6);
        int storyIcon = figure("story", 0x906030, 16)[0];
        village.sprites.add(b -> b.s12(24).s12(8).s12(flag));  // a flag waving by the house
        village.images("fx1.png", "fx2.png", "flag1.png", "flag2.png", "scholar.png", "granny.png", "watchman.png",
            "kid.png", "hunter.png", "fortune.png", "master.png", "mentor.png", "villager.png");
        int scholarObj = object(unitType(figure("scholar", 0x80c0ff, 16)[0]), 2);
        int grannyObj = object(unitType(figure("granny", 0xa0a0a0, 16)[0]), 1);
        int watchObj = object(unitType(figure("watchman", 0x404040, 16)[0]), 2);
        int kidObj = object(childType, 1);
        int hunterObj = object(unitType(figure("hunter", 0x607020, 16)[0]), 1);
        int fortuneObj = object(unitType(figure("fortune", 0x8000ff, 16)[0]), 1);
        int masterObj = object(unitType(figure("master", 0xff0000, 16)[0]), 1);
        int mentorObj = object(unitType(figure("mentor", 0x00a0a0, 16)[0]), 1);
        int villagerObj = object(unitType(figure("villager", 0xd0b080, 16)[0]), 1);
        sms.add(b -> b.str("学习疾行,按0键在跑和走之间切换").b(0).b(2).b(2));  // code 0 = "run"
        int runSms = sms.size() - 1;

        // west row, talked to from x 8 facing left: a quiz, a choice, a scheduled walk, hide-and-seek
        village.object(scholarObj, 0, 6, 10, RIGHT, 2, village.event(rec(
            dialog("书生", "小兄弟,我考考你。", 1),
            option("一加一等于几?", new String[] {"一", "二", "三"}, 1, 2, 4),
            group(3, objectCall(scholarObj, 1)),
            task("答对了!书生对你刮目相看。", -1),
            task("答错了,再想想吧。", -1))));
        village.object(scholarObj, 1, 6, 10, RIGHT, 2, village.event(rec(dialog("书生", "学问之道,贵在勤思。", -1))));
        village.object(grannyObj, 0, 6, 14, RIGHT, 2, village.event(rec(
            choice("老奶奶:孩子,要做什么?", new String[] {"休息", "听故事", "离开"}, new int[] {1, 5, -1}),
            stage(2, 2), heal(3), stage(0, 4),
            task("一觉醒来,精神百倍!", -1),
            page("很久很久以前,竹林深处住着一位剑仙。", 6),
            story("传说剑仙能御剑飞行,斩妖除魔。后来竹林里出了妖怪,剑仙却不知去向。"
                + "有人说,他就在竹林深处等待有缘人。", storyIcon, new String[] {"story.png"}, 7),
            task("任务提示:去竹林深处寻找剑仙的踪迹。", -1))));
        village.object(watchObj, 0, 6, 18, RIGHT, 2, village.event(rec(
            dialog("更夫", "天色不早,我去巡夜了。", 1),
            schedule(2, walk(watchObj, 3, 22, 0, DOWN)),
            schedule(3, turn(watchObj, 0, RIGHT)),
            task("更夫:今晚的月亮真圆啊。", 4),
            schedule(5, vanish(watchObj, fx)),
            task("更夫一眨眼不见了!", 6),
            schedule(7, appear(watchObj, 12, 18, 0, LEFT, fx)),
            group(8, objectCall(watchObj, 1)),
            dialog("更夫", "嘿,吓着你了吧?", -1))));
        village.object(watchObj, 1, 12, 18, LEFT, 2, village.event(rec(dialog("更夫", "夜里要小心火烛。", -1))));
        village.object(kidObj, 0, 6, 22, RIGHT, 2, village.event(rec(
            dialog("顽童", "我们来玩捉迷藏吧!", 1),
            placeNpc(kidObj, false, 2),
            task("顽童一溜烟不见了。", 3),
            effect(6, 22, fx, 4),
            placeNpc(kidObj, true, 5),
            dialog("顽童", "嘿嘿,我在这儿呢!", -1))));

        // east row, talked to from x 28 facing right: camera and music, fortune, the run purchase, a hero leaves
        int vz = village.zones.size();
        village.zone(160, 256, 16, 16, -1, village.event(rec(group(1, zoneCall(village.name, vz, 2)),
            task("村口的石碑上刻着一行字:夜入竹林,小心妖怪。", -1))), -1);
        forest.entry(forest.event(rec(group(1, entryCall(forest.name, 0)), task("夜幕降临,竹林里一片漆黑……", -1))));
        village.object(hunterObj, 0, 30, 14, LEFT, 2, village.event(rec(
            dialog("猎人", "嘘……你看那边!", 1),
            camera(elderObj, 2),
            task("远处,村长正在院子里踱步。", 3),
            pan(168, 360, 4),
            task("村口的小路通往竹林。", 5),
            shake(6),
            task("轰隆!地面一阵晃动!", 7),
            camera(hero1Obj, 8),
            music(-1, 9),
            task("四周忽然安静了下来……", 10),
            music(2, 11),
            group(12, zoneCall(village.name, vz, 1), entryCall(forest.name, 1)),
            dialog("猎人", "竹林那边出事了!快去村口看看!", -1))));
        village.object(fortuneObj, 0, 30, 18, LEFT, 2, village.event(rec(
            dialog("算命先生", "来来来,抽支签看看运气。", 1),
            random(2, 3),
            task("上上签:此行大吉!", 4),
            task("下下签:万事小心!", 4),
            range(potion, new int[][] {{0, 0, 5}, {1, 99, 7}}, -1),
            dialog("算命先生", "出门在外,连一瓶回春丹都不带?送你一瓶。", 6),
            reward(true, 0, new int[][] {{potion, 1}}, new int[0][], -1, -1),
            dialog("算命先生", "你带着回春丹,我就放心了。", -1))));
        village.object(masterObj, 0, 30, 22, LEFT, 2, village.event(rec(
            dialog("武师", "想学功夫吗?", 1),
            ifRun(2, 5),
            dialog("武师", "你已学会疾行,按0键就能跑。我再传你一招剑技!", 3),
            unlock(h1, false, 1, 4),
            task("林风领悟了新的剑技!", -1),
            choice("学习疾行(按0键跑/走切换)?", new String[] {"学", "不学"}, new int[] {6, -1}),
            b -> b.b(17).b(runSms).link(7).link(8),  // PurchaseEvent: the SMS form, 确定 or 取消
            task("学会了疾行!按0键切换跑/走。", -1),
            task("下次再来吧。", -1))));
        village.object(mentorObj, 0, 30, 26, LEFT, 2, village.event(rec(
            dialog("师父", "晴儿,跟为师回去练功吧。", 1),
            place(hero2Obj, false, 2),
            task("苏晴离开了队伍。", -1))));
        int chat = village.event(rec(dialog("村民", "今天天气真好啊。", -1)));
        village.objects.add(b -> b.s12(villagerObj).b(0).s12(30).s12(36).b(0).b(DOWN).bool(true).bool(true).b(1)
            .s12(chat));  // wanders
        // ---- issue 11 (text-message purchases, skill shop): 苏晴's skill for the skill shop (林风 has 剑诀; the
        // battle groups that need them are in BattleData, one per skill level, each hero's spell levels above end
        // with three 1s for them), a pedlar at half-tile 14,8 selling a bundle by SMS
        // (script PurchaseEvent: success gives it, failure a word), two chests at 12,4 and 16,4 ----
        heartArt = item("回春诀", "回春心法,战斗中可为全体同伴疗伤", 0, 2, null);
        links.add(b -> b.b(h2).b(1).s12(heartArt));
        sms.add(b -> b.str("灵药大礼包").b(3).b(1).b(2));  // text, SMS code index, price (unused), 2 x messages
        int bundleSms = sms.size() - 1;
        pedlarObj = object(unitType(figure("pedlar", 0x00c0c0, 16)[0]), 1);
        village.object(pedlarObj, 0, 14, 8, LEFT, 2, village.event(rec(
            dialog("货郎", "客官,灵药大礼包:一千两银子加五颗回春丹,只需发送短信秘籍即可得到!", 1),
            b -> b.b(17).b(bundleSms).link(2).link(3),  // PurchaseEvent: 确定 -> node 2, 取消 -> node 3
            reward(true, 1000, new int[][] {{potion, 5}}, new int[0][], -1, -1),
            dialog("货郎", "不买也没关系,下次再来。", -1))));
        int closed = figure("chest", 0x804000, 16)[0], open = figure("chestopen", 0xffe000, 16)[0];
        unitTypes.add(b -> b.b(2).bool(true).bool(true).s12(closed).b(0).bool(true).s12(closed).b(0).bool(true)
            .s12(closed).b(0).bool(true).s12(closed).b(0).bool(true).bool(true).s12(open).b(0).bool(true).s12(open)
            .b(0).bool(true).s12(open).b(0).bool(true).s12(open).b(0).bool(true).b(0).bool(false).bool(false));
        int chestType = unitTypes.size() - 1;
        village.images("pedlar.png", "chest.png", "chestopen.png");
        village.chests = b ->
        {
            b.b(chestType).b(0).b(1).b(2);  // unit type, closed part, open part, two chests
            b.s12(12).s12(4);
            rec(reward(true, 500, new int[][] {{tonic, 2}}, new int[0][], -1, -1)).into(b);
            b.s12(16).s12(4);
            rec(reward(true, 0, new int[0][], new int[][] {{boots, 1}}, -1, -1)).into(b);
        };

        // ---- issue 10 (map menu, saving): a veteran in 青石村 (half-tile 10,6, above the start) gives once gold, a
        // potion, a whole-party soup, an antidote (battle only) and a body armour with 体质 (wearing it leaves HP
        // below the new maximum), and sets a quest hint for the save screen's quest tab ----
        soup = item("八珍汤", "全体恢复30点体力和15点灵气", 60, 0, b -> b.b(0).bool(true).bool(false).bool(false).s12(30).s12(15));
        leatherArmour = equipment("皮甲", "", 2, 2, 150, new int[][] {{3, 0, 8}, {0, 0, 8}});
        veteranObj = object(unitType(figure("veteran", 0x60a0a0, 16)[0]), 2);
        village.images("veteran.png");
        village.object(veteranObj, 0, 10, 6, DOWN, 2, village.event(rec(
            dialog("老兵", "我年轻时也闯过竹林。这些东西你拿去,用得着。", 1),
            reward(true, 50, new int[][] {{potion, 1}, {soup, 1}, {antidote, 1}}, new int[][] {{leatherArmour, 1}}, 2, -1),
            task("任务提示:把村长的信交给竹林里的守卫。竹林在村子南边,出村后沿小路一直往南走,路上要小心林中的妖怪。", 3),
            group(-1, objectCall(veteranObj, 1)))));
        village.object(veteranObj, 1, 10, 6, DOWN, 2, village.event(rec(dialog("老兵", "路上小心。", -1))));

        // ---- write everything ----
        write(M + "picList.bin", sheet.picList());
        write(M + "data.bin", sheet.data());
        write(M + "script/base.bin", base());
        village.write();
        forest.write();
    }

    /** A figure image (16x24, or 32x32 with a portrait) and its animations {figure, portrait}. */
    static int[] figure(String name, int rgb, int size) throws IOException
    {
        int img = sheet.image(name);
        png(M + "image/" + name + ".png", size, size == 16 ? 24 : size, rgb);
        int fig = sheet.animation(new int[] {sheet.clip(img, 0, 0, 16, 24, -8, -20)}, 0);
        int face = size == 16 ? fig : sheet.animation(new int[] {sheet.clip(img, 0, 0, 32, 32, -16, -16)}, 0);
        return new int[] {fig, face};
    }

    /** A unit type of three parts drawn with one animation in every direction: 0 idle, 1 walk, 2 run. */
    static int unitType(int anim)
    {
        unitTypes.add(b ->
        {
            b.b(3);
            for (int p = 0; p < 3; p++)
            {
                b.bool(p == 0);
                for (int d = 0; d < 4; d++)
                    b.bool(true).s12(anim).b(0);
            }
            b.bool(true).b(0).bool(true).b(1).bool(true).b(2);
        });
        return unitTypes.size() - 1;
    }

    /** An item; kind 0 = usable (effect writes its effect type and fields), others not usable (2 = skill). */
    static int item(String name, String desc, int price, int kind, Consumer<Bits> effect)
    {
        items.add(b ->
        {
            b.str(name).str(desc).s12(price).b(kind);
            if (effect != null)
                effect.accept(b);
        });
        return items.size() - 1;
    }

    /** A piece of equipment: part 0-6, gender 0 male / 1 female / 2 any, stats {stat, percent 0/1, value}. */
    static int equipment(String name, String text, int part, int gender, int price, int[][] stats)
    {
        equipment.add(b ->
        {
            b.str(name).str(text).b(part).b(gender).i32(price).b(stats.length);
            for (int[] s : stats)
                b.b(s[0]).bool(s[1] != 0).s12(s[2]);
        });
        return equipment.size() - 1;
    }

    /** A hero; gear[part] = 1 + equipment index, or 0; anims = {figure, portrait}. */
    static int hero(String name, int type, boolean female, int[] anims, int battleBlock, int[] stats, int[] growth,
        int[] gear, String battleKey, int[] spellLevels, int[] specialLevels, String image)
    {
        heroes.add(b ->
        {
            b.str(battleKey).str(name).b(type).bool(female).b(1).s12(0).s12(anims[1]).s12(anims[0]).s12(battleBlock);
            for (int s : stats)
                b.s12(s);
            for (int g : growth)
                b.s12(g);
            for (int g : gear)
            {
                b.bool(g > 0);
                if (g > 0)
                    b.s12(g - 1);
            }
            b.bool(true).str(battleKey).b(spellLevels.length);
            for (int l : spellLevels)
                b.b(l);
            b.b(specialLevels.length);
            for (int l : specialLevels)
                b.b(l);
            b.b(1).str(image);
        });
        return heroes.size() - 1;
    }

    static int heroObject(int hero, int states)
    {
        objects.add(b -> b.bool(true).b(hero).b(states));
        return objects.size() - 1;
    }

    static int object(int type, int states)
    {
        objects.add(b -> b.bool(false).b(type).b(states));
        return objects.size() - 1;
    }

    static byte[] base()
    {
        Bits b = new Bits();
        b.b(sms.size());
        all(b, sms);
        b.s12(items.size());
        all(b, items);
        b.s12(equipment.size());
        all(b, equipment);
        b.b(unitTypes.size());
        all(b, unitTypes);
        b.s12(10).s12(20).s12(30);  // exp to the next level: L*L*10 + L*20 + 30
        b.str("1").str("1").str("0.01").str("0");  // crit % per stat 6 point, attack, defence factors; unused
        b.s12(heroes.size());
        all(b, heroes);
        b.s12(objects.size());
        all(b, objects);
        b.b(links.size());
        all(b, links);
        globalEvent.into(b);
        b.str(startMap).b(startEntry);
        b.b(initialStates.size());
        all(b, initialStates);
        return b.data();
    }

    static void all(Bits b, List<Consumer<Bits>> list)
    {
        for (Consumer<Bits> c : list)
            c.accept(b);
    }

    // ---- event records (GameEvent.read): nodes in order, links are node indexes in the record, -1 = none ----

    static class Rec
    {
        Consumer<Bits>[] nodes;

        void into(Bits b)
        {
            b.b(nodes.length);
            for (Consumer<Bits> n : nodes)
                n.accept(b);
        }
    }

    @SafeVarargs
    static Rec rec(Consumer<Bits>... nodes)
    {
        Rec r = new Rec();
        r.nodes = nodes;
        return r;
    }

    /** 0: a speech bubble with the speaker's name. */
    static Consumer<Bits> dialog(String speaker, String text, int next)
    {
        return b -> b.b(0).str(speaker).str(text).bool(false).link(next);
    }

    /** 3 mode 0: the camera jumps to an object and follows it. */
    static Consumer<Bits> camera(int object, int next)
    {
        return b -> b.b(3).b(0).sh(object).link(next);
    }

    /** 4: give (gain) or take gold, items {index, count} and equipment {index, count}; fail when short. */
    static Consumer<Bits> reward(boolean gain, int gold, int[][] itemCounts, int[][] equipCounts, int success,
        int failure)
    {
        return b ->
        {
            b.b(4).bool(gain).i32(gold).b(itemCounts.length);
            for (int[] c : itemCounts)
                b.sh(c[0]).b(c[1]);
            b.b(equipCounts.length);
            for (int[] c : equipCounts)
                b.sh(c[0]).b(c[1]);
            b.link(success).link(failure);
        };
    }

    /** 5 kind 1: a hero joins (add) or leaves the party. */
    static Consumer<Bits> place(int object, boolean add, int next)
    {
        return b -> b.b(5).b(1).bool(add).sh(object).link(next);
    }

    /** 7: a message box. */
    static Consumer<Bits> task(String text, int next)
    {
        return b -> b.b(7).str(text).link(next);
    }

    /** 8: change map (the party keeps its tiles). */
    static Consumer<Bits> mapChange(String map, int next)
    {
        return b -> b.b(8).str(map).link(next);
    }

    /** 9: calls made at once (objectCall, entryCall, zoneCall). */
    @SafeVarargs
    static Consumer<Bits> group(int next, Consumer<Bits>... calls)
    {
        return b ->
        {
            b.b(9).b(calls.length);
            for (Consumer<Bits> c : calls)
                c.accept(b);
            b.link(next);
        };
    }

    static Consumer<Bits> objectCall(int object, int state)
    {
        return b -> b.b(0).b(object).b(state);
    }

    static Consumer<Bits> entryCall(String map, int entry)
    {
        return b -> b.b(1).str(map).b(entry);
    }

    static Consumer<Bits> zoneCall(String map, int zone, int state)
    {
        return b -> b.b(2).str(map).b(zone).b(state);
    }

    /** 12: a battle with the enemies (battle actor keys) on BattleData.BG; won -> node won, lost -> node lost. */
    static Consumer<Bits> battle(String[] enemies, int escape, boolean shuffled, int drop, int[] drops, int won,
        int lost)
    {
        return b ->
        {
            b.b(12).b(enemies.length);
            for (String e : enemies)
                b.str(e);
            b.sh(BattleData.BG).b(0).b(escape).bool(shuffled).b(drop).b(drops.length);
            for (int d : drops)
                b.sh(d);
            b.link(-1).link(won).link(lost);
        };
    }

    /** 13: 0 back to the map, 1 game over. */
    static Consumer<Bits> mode(int mode)
    {
        return b -> b.b(13).b(mode).link(-1);
    }

    /** 11: a shop selling items (true) or equipment; the script goes on when the player leaves. */
    static Consumer<Bits> shop(boolean itemShop, int[] ids, int next)
    {
        return b ->
        {
            b.b(11).bool(itemShop).b(ids.length);
            for (int id : ids)
                b.sh(id);
            b.link(next);
        };
    }

    // ---- issue 12: builders for the remaining node types ----

    /** A 16x16 flat-colour effect frame of its own image, drawn round the half-tile's corner; returns its frame. */
    static int fxClip(String name, int rgb) throws IOException
    {
        png(M + "image/" + name + ".png", 16, 16, rgb);
        return sheet.clip(sheet.image(name), 0, 0, 16, 16, -4, -12);
    }

    /** 1: a quiz; the answer at index right runs rightNext, any other wrongNext. */
    static Consumer<Bits> option(String question, String[] answers, int right, int rightNext, int wrongNext)
    {
        return b ->
        {
            b.b(1).str(question).b(answers.length);
            for (String a : answers)
                b.str(a);
            b.b(right).link(rightNext).link(wrongNext);
        };
    }

    /** 2: a choice; entry i runs node links[i] (-1 = nothing). */
    static Consumer<Bits> choice(String title, String[] labels, int[] links)
    {
        return b ->
        {
            b.b(2).str(title).b(labels.length);
            for (int i = 0; i < labels.length; i++)
                b.str(labels[i]).link(links[i]);
        };
    }

    /** 3 mode 1: the camera pans to centre the pixel (x, y). */
    static Consumer<Bits> pan(int x, int y, int next)
    {
        return b -> b.b(3).b(1).sh(x).sh(y).link(next);
    }

    /** 3 mode 2: the camera shakes. */
    static Consumer<Bits> shake(int next)
    {
        return b -> b.b(3).b(2).link(next);
    }

    /** 5 kind 0: a map NPC appears (add) at its tile or disappears. */
    static Consumer<Bits> placeNpc(int object, boolean add, int next)
    {
        return b -> b.b(5).b(0).bool(add).sh(object).link(next);
    }

    /** 6: scripted NPC moves, run together; the script goes on once all are done. */
    @SafeVarargs
    static Consumer<Bits> schedule(int next, Consumer<Bits>... moves)
    {
        return b ->
        {
            b.b(6).b(moves.length);
            for (Consumer<Bits> m : moves)
                m.accept(b);
            b.link(next);
        };
    }

    /** Schedule move: walk to (hx, hy), then stand in part endPart facing facing. */
    static Consumer<Bits> walk(int object, int hx, int hy, int endPart, int facing)
    {
        return b -> b.b(0).sh(object).sh(hx).sh(hy).b(endPart).b(facing).bool(false);
    }

    /** Schedule move: set part and facing. */
    static Consumer<Bits> turn(int object, int part, int facing)
    {
        return b -> b.b(1).sh(object).b(part).b(facing);
    }

    /** Schedule move: the effect animation plays on (hx, hy), then the NPC appears there. */
    static Consumer<Bits> appear(int object, int hx, int hy, int part, int facing, int anim)
    {
        return b -> b.b(2).sh(object).bool(true).sh(hx).sh(hy).b(part).b(facing).bool(true).sh(anim).b(0);
    }

    /** Schedule move: the effect animation plays on the NPC's tile, then it vanishes. */
    static Consumer<Bits> vanish(int object, int anim)
    {
        return b -> b.b(2).sh(object).bool(false).bool(true).sh(anim).b(0);
    }

    /** 10: a full-screen text page that closes by itself. */
    static Consumer<Bits> page(String text, int next)
    {
        return b -> b.b(10).str(text).bool(false).link(next);
    }

    /** 10: the story scroller: a picture (animation icon, from images) over lines fading in. */
    static Consumer<Bits> story(String text, int icon, String[] images, int next)
    {
        return b ->
        {
            b.b(10).str(text).bool(true).sh(icon).b(images.length);
            for (String i : images)
                b.str(i);
            b.link(next);
        };
    }

    /** 13: 0 back to the map, 1 game over, 2 the stage screen; the script goes on from the new screen. */
    static Consumer<Bits> stage(int mode, int next)
    {
        return b -> b.b(13).b(mode).link(next);
    }

    /** 14: the whole party is healed. */
    static Consumer<Bits> heal(int next)
    {
        return b -> b.b(14).link(next);
    }

    /** 15: an effect animation on the half-tile (hx, hy); the script waits for it. */
    static Consumer<Bits> effect(int hx, int hy, int anim, int next)
    {
        return b -> b.b(15).sh(hx).sh(hy).b(0).sh(anim).link(next);
    }

    /** 16: play music track (0 town .. 4 lose), or stop the music (-1). */
    static Consumer<Bits> music(int track, int next)
    {
        return b ->
        {
            b.b(16).bool(track >= 0);
            if (track >= 0)
                b.b(track);
            b.link(next);
        };
    }

    /** 18: unlock a hero's skill: entry index of its skill (false) or special (true) level table becomes 0. */
    static Consumer<Bits> unlock(int hero, boolean special, int index, int next)
    {
        return b -> b.b(18).b(hero).bool(special).b(index).link(next);
    }

    /** 19: one of the nodes, each as likely. */
    static Consumer<Bits> random(int... nodes)
    {
        return b ->
        {
            b.b(19).b(nodes.length);
            for (int n : nodes)
                b.b(n);
        };
    }

    /** 20: by the count of an item in the bag: ranges {min, max, node}, else def. */
    static Consumer<Bits> range(int item, int[][] ranges, int def)
    {
        return b ->
        {
            b.b(20).sh(item).b(ranges.length);
            for (int[] r : ranges)
                b.sh(r[0]).sh(r[1]).link(r[2]);
            b.link(def);
        };
    }

    /** 21 mode 0: yes if "run" has been bought, else no. */
    static Consumer<Bits> ifRun(int yes, int no)
    {
        return b -> b.b(21).b(0).link(yes).link(no);
    }

    // ---- maps: map/map/<name>.bin (tiles and blocking) and map/script/<name>.bin ----

    static class MapFile
    {
        /** Tile types by character: '.' grass, '#' wall, ',' path, '~' water, ':' bamboo floor, ';' soil. */
        static final String TILES = ".#,~:;";
        static final String BLOCKED = "#~";
        String name, title;
        int music;
        String[] rows;
        List<Rec> events = new ArrayList<>();
        List<Integer> entries = new ArrayList<>();
        List<Consumer<Bits>> objects = new ArrayList<>(), zones = new ArrayList<>(), teleports = new ArrayList<>(),
            simples = new ArrayList<>(), sprites = new ArrayList<>();
        List<String> images = new ArrayList<>();
        /** Encounter monsters and chests: null = none, else writes what follows the section's true flag. */
        Consumer<Bits> encounters, chests;
        int simpleType;
        /** Map effect: -1 none, 0 sparkles, 1 night overlay. */
        int effect = -1;

        MapFile(String name, String title, int music, String[] rows)
        {
            this.name = name;
            this.title = title;
            this.music = music;
            this.rows = rows;
        }

        /** Adds an event to the map's table; returns its index. */
        int event(Rec r)
        {
            events.add(r);
            return events.size() - 1;
        }

        void entry(int event)
        {
            entries.add(event);
        }

        void images(String... files)
        {
            for (String f : files)
                images.add(f);
        }

        /** A map object in state slot `state`; talkRange -1 = fires when touched, else FIRE within range. */
        void object(int object, int state, int hx, int hy, int facing, int talkRange, int event)
        {
            objects.add(b ->
            {
                b.s12(object).b(state).s12(hx).s12(hy).b(0).b(facing).bool(false).bool(talkRange >= 0);
                if (talkRange >= 0)
                    b.b(talkRange);
                b.s12(event);
            });
        }

        /** A zone in pixels; its state picks the event (-1 = off). */
        void zone(int x, int y, int w, int h, int... stateEvents)
        {
            zones.add(b ->
            {
                b.s12(x).s12(y).s12(w).s12(h).b(stateEvents.length);
                for (int e : stateEvents)
                    b.s12(e);
            });
        }

        void teleport(int hx, int hy, int destHx, int destHy, String map, int facing)
        {
            teleports.add(b -> b.s12(hx).s12(hy).s12(destHx).s12(destHy).str(map).b(facing).bool(true));
        }

        /** A simple NPC of simpleType (talk range 1, not saved). */
        void simple(int hx, int hy, Rec r)
        {
            simples.add(b ->
            {
                b.s12(hx).s12(hy);
                r.into(b);
            });
        }

        void write() throws IOException
        {
            int cols = rows[0].length(), h = rows.length;
            Bits m = new Bits().s12(16).s12(16).s12(cols).s12(h).b(TILES.length());
            for (int t = 0; t < TILES.length(); t++)
                m.bool(true).s12(t).b(0);
            m.b(2).bool(false);
            for (int c = 0; c < cols; c++)
                for (int r = 0; r < h; r++)
                    m.bool(true).b(TILES.indexOf(rows[r].charAt(c)));
            m.bool(true).s12(sprites.size());
            all(m, sprites);
            for (int r = 0; r < 2 * h; r++)
                for (int c = 0; c < 2 * cols; c++)
                    m.bool(BLOCKED.indexOf(rows[r / 2].charAt(c / 2)) >= 0);
            MakeData.write(M + "map/" + name + ".bin", m.data());

            Bits s = new Bits().str(title).bool(effect >= 0);
            if (effect >= 0)
                s.b(effect);
            s.b(music).s12(events.size());
            for (Rec r : events)
                r.into(s);
            s.b(entries.size());
            for (int e : entries)
                s.s12(e);
            s.s12(objects.size());
            all(s, objects);
            s.b(zones.size());
            all(s, zones);
            s.b(teleports.size());
            all(s, teleports);
            s.b(images.size());
            for (String f : images)
                s.str(f);
            s.bool(encounters != null);
            if (encounters != null)
                encounters.accept(s);
            s.bool(chests != null);
            if (chests != null)
                chests.accept(s);
            s.bool(!simples.isEmpty());
            if (!simples.isEmpty())
            {
                s.b(simpleType).b(simples.size());
                all(s, simples);
            }
            MakeData.write(M + "script/" + name + ".bin", s.data());
        }
    }
}
