import java.io.IOException;

/**
 * Battle data files under /resources/version2/hn/battle/ (see MakeData and ../shared/gaps/battle.md §3): the
 * battle sheet, table.bin (actor files, item templates, statuses) and one actor file per hero and enemy.
 * Heroes hero1 (剑士) and hero2 (法师); enemies 史莱姆 (file slime) and 灰狼 (file wolf).
 */
class BattleData extends MakeData
{
    /** Battle-sheet blocks the map side names: the background, the heroes' portraits (Hero.startPosition). */
    static final int BG = 0, HERO1 = 1, HERO2 = 2;
    /** Actor animation slots in an actor file: stand, walk, hurt, fall, next, attack, fatal, recover. */
    static final int WALK = 1, HURT = 2, ATTACK = 5;

    static int spark, fire, ice, heal, chant;

    static void make() throws IOException
    {
        String r = "/resources/version2/hn/battle/";
        Sheet s = new Sheet();
        int bgImg = s.image("bg");
        s.animation(new int[] {s.clip(bgImg, 0, 0, 240, 230, -120, -128)}, 0);
        String[] heroes = {"hero1", "hero2"};
        int[] heroImg = {s.image(heroes[0]), s.image(heroes[1])};
        // portraits (ATB icons too) hang left of and below their anchor: the hero panel puts it at a cell's top right
        for (int i = 0; i < 2; i++)
            s.animation(new int[] {s.clip(heroImg[i], 0, 0, 12, 12, -12, 0)}, 0);
        int dead = s.figure(s.image("dead"), 0, 0, 30, 10);
        int[][] hero = {actorBlocks(s, heroImg[0], 20, 30, dead, HERO1), actorBlocks(s, heroImg[1], 20, 30, dead, HERO2)};
        int slimeImg = s.image("slime"), wolfImg = s.image("wolf");
        int[] slime = actorBlocks(s, slimeImg, 24, 16, dead, s.animation(new int[] {s.clip(slimeImg, 0, 0, 12, 12, -12, 0)}, 0));
        int[] wolf = actorBlocks(s, wolfImg, 30, 20, dead, s.animation(new int[] {s.clip(wolfImg, 0, 0, 12, 12, -12, 0)}, 0));
        int sparkImg = s.image("spark");
        spark = s.animation(new int[] {s.clip(sparkImg, 0, 0, 12, 12, -6, -6), s.clip(sparkImg, 2, 2, 8, 8, -4, -4)}, 1);
        fire = effect(s, s.image("fire"), 32);
        ice = effect(s, s.image("ice"), 32);
        heal = effect(s, s.image("heal"), 24);
        chant = s.animation(new int[] {s.clip(s.image("chant"), 0, 0, 24, 4, -12, -2)}, 0);
        // status icons for the types 0..10 (rage, burn, the unused 2 and 3, freeze, poison, sleep, 7..9, seal)
        String[] icons = {"st_rage", "st_burn", "st_other", "st_other", "st_ice", "st_poison", "st_sleep", "st_other",
            "st_other", "st_other", "st_seal"};
        int[] iconColours = {0xff2020, 0xff8000, 0x808080, 0x808080, 0x80e0ff, 0x9020c0, 0x2040ff, 0x808080, 0x808080,
            0x808080, 0xe0e0e0};
        int[] status = new int[icons.length];
        for (int t = 0; t < icons.length; t++)
        {
            int img = s.images.indexOf(icons[t]) >= 0 ? s.images.indexOf(icons[t]) : s.image(icons[t]);
            status[t] = s.animation(new int[] {s.figure(img, 0, 0, 8, 8)}, 0);
        }
        write(r + "picList.bin", s.picList());
        write(r + "data.bin", s.data());

        String im = r + "image/";
        png(im + "bg.png", 240, 230, 0x407030);
        png(im + "hero1.png", 20, 30, 0x2050e0);
        png(im + "hero2.png", 20, 30, 0xa040c0);
        png(im + "slime.png", 24, 16, 0x30d060);
        png(im + "wolf.png", 30, 20, 0x806040);
        png(im + "dead.png", 30, 10, 0x404040);
        png(im + "spark.png", 12, 12, 0xffff40);
        png(im + "fire.png", 32, 32, 0xff4010);
        png(im + "ice.png", 32, 32, 0x60c0ff);
        png(im + "heal.png", 24, 24, 0x80ff80);
        png(im + "chant.png", 24, 4, 0xffffff);
        for (int t = 0; t < icons.length; t++)
            png(im + icons[t] + ".png", 8, 8, iconColours[t]);

        // table.bin: actor files, chant indicator, summon entry, the two item templates, statuses, shared images
        Bits t = new Bits();
        String[][] keys = {{"hero1", "hero1"}, {"hero2", "hero2"}, {"史莱姆", "slime"}, {"灰狼", "wolf"}};
        t.s12(keys.length);
        for (int i = 0; i < keys.length; i++)
            t.str(keys[i][0]).str(keys[i][1]);
        t.s12(chant).s12(chant);
        t.bool(true);
        group("药品", "", 0, 0, -1, new String[0], act(STOP), act(FX_ONLY, heal, 0), act(RECOVER, 0, 0, 0, 0),
            act(ENERGY, 0)).into(t);
        t.bool(true);
        group("解药", "", 0, 0, -1, new String[0], act(STOP), act(FX_ONLY, heal, 0), act(CURE, 100),
            act(ENERGY, 0)).into(t);
        // per status: icon, duration in ticks, ready flag, then the type's own values
        int[] duration = {250, 150, 200, 200, 150, 200, 150, 200, 200, 200, 125};
        for (int i = 0; i < 11; i++)
        {
            t.s12(status[i]).s12(duration[i]).bool(false);
            if (i == 0)
                t.b(50);
            else if (i == 1)
                t.s12(25).b(3).b(5);
            else if (i == 2)
                t.b(30);
            else if (i == 3)
                t.b(30).b(30).b(-20);
            else if (i == 5)
                t.s12(25).b(5);
            else if (i == 7)
                t.b(30).b(30);
            else if (i == 8)
                t.s12(60).b(10);
            else if (i == 9)
                t.b(0);
        }
        String[] shared = {"bg.png", "dead.png", "spark.png", "chant.png", "st_rage.png", "st_burn.png", "st_other.png",
            "st_ice.png", "st_poison.png", "st_sleep.png", "st_seal.png", "heal.png"};
        t.b(shared.length);
        for (int i = 0; i < shared.length; i++)
            t.str(shared[i]);
        write(r + "script/table.bin", t.data());

        // hero1 剑士: sword, fire spell (burn), heal spell learnt at level 2, special 烈焰斩 (rage only)
        write(r + "script/hero1.bin", actor("hero1.png", false, hero[0], new int[] {12, 8, 20, 10, 12, 8, 15, 200}, 0, 0,
            attack("攻击", "挥剑砍向一个敌人", hero[0], 1, false),
            attack("暴击", "全力一击,伤害加倍", hero[0], 2, false),
            new Part[] {
                group("火焰术", "火焰烧灼一个敌人,可能灼伤", 2, 15, -1, new String[] {"fire.png"}, act(STOP),
                    act(CAST), act(FX, fire, spark, 0, 2), act(DAMAGE, 0, 2), act(STATUS, 1, 50), act(ENERGY, 0)),
                group("治疗术", "为一名同伴恢复40点生命", 0, 10, -1, new String[0], act(STOP), act(CAST),
                    act(FX_ONLY, heal, 0), act(RECOVER, 0, 0, 40, 0), act(ENERGY, 0)),
                skill(0, 1), skill(0, 2), skill(0, 3)},
            new Part[] {
                group("烈焰斩", "怒气爆发,烈焰横扫全体敌人并削弱其防御", 3, 0, 0, new String[] {"fire.png"},
                    act(STOP), act(FX, fire, spark, 2, 1, 3), act(DAMAGE, 1, 3), act(WEAKEN, 3, 30, 10),
                    act(ENERGY, 0))}));
        // hero2 法师: staff that drains MP, ice spell with a chant (freeze), boost for the party, special 冰霜风暴
        write(r + "script/hero2.bin", actor("hero2.png", false, hero[1], new int[] {10, 12, 12, 8, 22, 12, 10, 180}, 0,
            0, attack("攻击", "法杖击打,吸取法力", hero[1], 1, true),
            attack("暴击", "法杖重击,吸取法力", hero[1], 2, true),
            new Part[] {
                group("冰封术", "吟唱后冰封一个敌人", 2, 20, -1, new String[] {"ice.png"}, act(CHANT, 30), act(STOP),
                    act(FX, ice, spark, 0, 2), act(DAMAGE, 0, 2), act(STATUS, 4, 60), act(ENERGY, 0)),
                group("鼓舞", "全体同伴物攻提升三成", 1, 15, -1, new String[0], act(STOP), act(CAST),
                    act(BOOST, 2, 30, 10), act(ENERGY, 0)),
                skill(1, 1), skill(1, 2), skill(1, 3)},
            new Part[] {
                group("冰霜风暴", "怒气爆发,冰雨攻击全体敌人,可能封印", 3, 0, 0, new String[] {"ice.png"},
                    act(STOP), act(SWARM, 12, 3, ice, spark, 2), act(DAMAGE, 0, 3), act(STATUS, 10, 50),
                    act(ENERGY, 0))}));
        // 史莱姆: a bump (steady weight) and poison spit (its weight grows each turn it is not chosen)
        write(r + "script/slime.bin", actor("slime.png", true, slime, new int[] {6, 0, 14, 5, 10, 5, 5, 150}, 10, 8,
            null, null,
            new Part[] {
                ai(attack("撞击", "", slime, 1, false), 3, 60, 0),
                ai(group("毒液", "", 2, 0, -1, new String[0], act(STOP), act(FX, heal, spark, 0, 2),
                    act(DAMAGE, 0, 1), act(STATUS, 5, 60), act(ENERGY, 0)), 3, 20, 10)},
            new Part[0]));
        // 灰狼: a bite that weakens defence (more likely when hurt) and a howl that puts heroes to sleep (once)
        write(r + "script/wolf.bin", actor("wolf.png", true, wolf, new int[] {10, 0, 20, 8, 5, 5, 10, 160}, 20, 15,
            null, null,
            new Part[] {
                ai(group("撕咬", "", 2, 0, -1, new String[0], act(STOP), act(MOVE, 0),
                    act(ACT, wolf[ATTACK], spark, 2), act(DAMAGE, 1, 1), act(WEAKEN, 3, 30, 10), act(MOVE, 1),
                    act(ENERGY, 0)), 0, 50, 10, 5),
                ai(group("嚎叫", "", 3, 0, -1, new String[0], act(STOP), act(CAST), act(STATUS, 6, 50),
                    act(ENERGY, 0)), 5, 30, 1)},
            new Part[0]));
    }

    /** An actor's 8 animations (see WALK...) from a w x h figure and its shorter twin, with the given icon. */
    static int[] actorBlocks(Sheet s, int img, int w, int h, int dead, int icon)
    {
        int f0 = s.figure(img, 0, 0, w, h), f1 = s.figure(img, 0, 2, w, h - 2);
        return new int[] {s.animation(new int[] {f1}, 3), s.animation(new int[] {f0, f1}, 5),
            s.animation(new int[] {f1, f0, f1, f0}, 2), s.animation(new int[] {f1, f1}, 2), s.animation(new int[] {f0, f1}, 1),
            s.animation(new int[] {f0, f1, f0, f1}, 2), s.animation(new int[] {f1, dead, dead}, 4),
            s.animation(new int[] {f1, f0, f1}, 3), icon};
    }

    /** A growing then shrinking square effect of an n x n image, anchored at its bottom centre. */
    static int effect(Sheet s, int img, int n)
    {
        int a = s.figure(img, 0, 0, n / 2, n / 2), b = s.figure(img, 0, 0, n, n);
        return s.animation(new int[] {a, b, b, a}, 2);
    }

    /** Bits kept as a list of writes so they can be put into another stream; count = actions in a stage. */
    static class Part extends Bits
    {
        java.util.List<int[]> calls = new java.util.ArrayList<int[]>();
        int count = 1;

        Bits bits(int v, int n)
        {
            calls.add(new int[] {v, n});
            return this;
        }

        Part into(Bits b)
        {
            for (int i = 0; i < calls.size(); i++)
                b.bits(calls.get(i)[0], calls.get(i)[1]);
            return this;
        }
    }

    // battle actions (BattleAction.read), by the names used above
    static final int ACT = 0, CAST = 2, FX = 3, FX_ONLY = 103, SWARM = 203, STOP = 4, MOVE = 5, CHANT = 7, DAMAGE = 9,
        STATUS = 10, ENERGY = 12, BOOST = 13, WEAKEN = 14, RECOVER = 15, CURE = 115;

    /**
     * One action: ACT anim hit frame.. | CAST | FX anim hit mode frame.. | FX_ONLY anim mode | SWARM count interval
     * anim hit frame | STOP | MOVE mode | CHANT ticks | DAMAGE physical(0/1) power [drainToMp%] | STATUS type chance
     * | ENERGY value | BOOST/WEAKEN stat percent duration | RECOVER revive percent hp mp | CURE chance.
     */
    static Part act(int id, int... v)
    {
        Part p = new Part();
        p.b(id % 100);
        if (id == ACT)
        {
            p.bool(false).s12(v[0]).bool(true).bool(true).s12(v[1]).b(v.length - 2);
            for (int i = 2; i < v.length; i++)
                p.b(v[i]);
        }
        else if (id == CAST)
            p.bool(false);
        else if (id == FX)
        {
            p.bool(false).bool(true).bool(false).s12(v[0]).bool(false).s12(v[1]).b(v.length - 3);
            for (int i = 3; i < v.length; i++)
                p.b(v[i]);
            p.b(v[2]);
        }
        else if (id == FX_ONLY)
            p.bool(false).bool(false).s12(v[0]).bool(false).b(v[1]);
        else if (id == SWARM)
            p.bool(false).bool(true).bool(true).s12(v[0]).s12(v[1]).s12(v[2]).bool(false).s12(v[3]).b(1).b(v[4]);
        else if (id == MOVE)
            p.bool(false).b(v[0]);
        else if (id == CHANT)
            p.bool(false).s12(v[0]);
        else if (id == DAMAGE)
        {
            p.bool(v[0] == 1).sh(v[1]).bool(v.length > 2);
            if (v.length > 2)
                p.bool(false).b(v[2]);
        }
        else if (id == STATUS)
            p.b(v[0]).b(v[1]);
        else if (id == ENERGY)
            p.bool(false).b(v[0]);
        else if (id == BOOST || id == WEAKEN)
            p.b(v[0]).b(v[1]).bool(false).s12(v[2]);
        else if (id == RECOVER)
            p.bool(true).bool(v[0] == 1).bool(v[1] == 1).s12(v[2]).s12(v[3]);
        else if (id == CURE)
        {
            p.bool(false).b(v[0]);
            for (int i = 0; i < 11; i++)
                p.bool(false);
        }
        return p;
    }

    /** An ItemGroup (ItemGroup.read), one action per stage; needs = status it requires (-1 none); living targets. */
    static Part group(String title, String desc, int type, int cost, int needs, String[] images, Part... stages)
    {
        Part p = new Part();
        p.str(title).str(desc).b(type).b(stages.length);
        for (int i = 0; i < stages.length; i++)
            stages[i].into(p.b(stages[i].count));
        p.s12(cost).bool(needs >= 0);
        if (needs >= 0)
            p.b(needs);
        p.bool(false).bool(false).bool(true).bool(false).b(images.length);
        for (int i = 0; i < images.length; i++)
            p.str(images[i]);
        return p;
    }

    /** A walk-up melee attack of the given power (drain: half the damage back as MP) with the actor's own swing. */
    static Part attack(String title, String desc, int[] blocks, int power, boolean drain)
    {
        return group(title, desc, 2, 0, -1, new String[0], act(STOP), act(MOVE, 0),
            act(ACT, blocks[ATTACK], spark, 2), drain ? act(DAMAGE, 1, power, 50) : act(DAMAGE, 1, power), act(MOVE, 1),
            act(ENERGY, 0));
    }

    /** An enemy action with its AI weight (Effect.read): kind, base, then the kind's values. */
    static Part ai(Part group, int kind, int base, int... v)
    {
        Part p = new Part();
        group.into(p);
        p.bool(true).b(0).b(kind).s12(base);
        if (kind == 0)
            p.b(v[0]).s12(v[1]);
        else if (kind == 3 || kind == 5)
            p.s12(v[0]);
        return p;
    }

    /** An actor file (BattleController.loadActor); blocks from actorBlocks; items/extras already carry their AI part. */
    static byte[] actor(String image, boolean enemy, int[] blocks, int[] stats, int exp, int gold, Part weapon,
        Part armor, Part[] items, Part[] extras)
    {
        Bits b = new Bits();
        b.b(2).str(image).str("dead.png");
        b.b(0).bool(enemy);
        for (int i = 0; i < 8; i++)
            b.bool(true).s12(blocks[i]);
        b.s12(blocks[8]);
        for (int i = 0; i < 8; i++)
            b.sh(stats[i]);
        for (int i = 0; i < 11; i++)
            b.bool(false);
        b.sh(exp).sh(gold);
        b.bool(weapon != null);
        if (weapon != null)
            weapon.into(b);
        b.bool(armor != null);
        if (armor != null)
            armor.into(b);
        b.b(items.length);
        for (int i = 0; i < items.length; i++)
        {
            items[i].into(b);
            if (!enemy)
                b.bool(false);
        }
        b.b(extras.length);
        for (int i = 0; i < extras.length; i++)
        {
            extras[i].into(b);
            b.bool(false);
        }
        return b.data();
    }

    // ---- issue 11: the skills learnt in the skill shop (WorldData: 剑诀 for 林风, 回春诀 for 苏晴). A group that
    // needs a skill is offered while the skill stands at exactly its level, so each level has a group of its own.

    /** Hero 0's 剑气斩 (one enemy) or hero 1's 回春诀 (whole party) at skill level 1-3. */
    static Part skill(int hero, int level)
    {
        Part[] stages = hero == 0
            ? new Part[] {act(STOP), act(CAST), act(FX, fire, spark, 0, 2), act(DAMAGE, 1, 1 + level), act(ENERGY, 0)}
            : new Part[] {act(STOP), act(CAST), act(FX_ONLY, heal, 0), act(RECOVER, 0, 0, 30 * level, 0),
                act(ENERGY, 0)};
        String art = hero == 0 ? "剑诀" : "回春诀", lv = level == 1 ? "" : level == 2 ? "·贰" : "·叁";
        Part p = new Part();
        p.str(hero == 0 ? "剑气斩" + lv : "回春术" + lv)
            .str(hero == 0 ? "剑诀第" + level + "重,剑气重创一个敌人" : "回春诀第" + level + "重,全体恢复" + 30 * level + "点生命")
            .b(hero == 0 ? 2 : 1).b(stages.length);
        for (Part s : stages)
            s.into(p.b(s.count));
        p.s12(5 * level).bool(false).bool(false).bool(true).str(art).b(level).bool(true).bool(false);
        if (hero == 0)
            p.b(1).str("fire.png");
        else
            p.b(0);
        return p;
    }
}
