/*
 * Represents one battle participant, combining its stats, equipment, timed effects and a
 * frame-based animation state machine. Each play method sets the state byte, then loads frame ids
 * and durations from the SpriteSheet singleton. updateState runs once per tick: it advances
 * frames, moves the fixed-point position toward a target, and returns one-shot animations to
 * walking. updateEffects charges energy toward 100 and ticks buffs and triggers, removing finished
 * ones. Hits and heals change HP and MP and start number popups, which updateState counts up and
 * draw renders; a finished HP popup at zero HP triggers death.
 */
package unnamed;

import garredor.HitBox;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor extends Sprite {
    // actor state
    private byte state;

    // battle indicator animation
    public static short emptyId = -1;

    // defend action
    public static short stopId = -1;

    // stand action
    private short standId = -1;

    // walking action
    private short walkId = -1;

    // hurt action
    private short hurtId = -1;

    // lying action
    private short fallId = -1;

    // play when move
    private short nextId = -1;

    // play when attack
    private short attackId = -1;

    // play when dead
    private short fatalId = -1;

    // freeze action
    private short hitId = -1;

    // victory pose
    private short victoryId;

    // resource id
    private short leftSprite = -1;

    /**
     * Like leftSprite, holds the first piece id of an animation from SpriteSheet, and copy carries
     * it over.
     */
    private short rightSprite = -1;

    // frame group
    private short[] frames;

    // frame duration time
    private byte[] frameDurations;

    // playing frame
    private short frameIndex;

    // duration timer
    private short frameTick;

    // draw transform
    private byte transform;

    // battle indicator
    private Animation shadow;

    // position
    private int curX;

    private int curY;

    /**
     * Destination of the current move, run or attack, in the same FixedMath fixed-point form as
     * curX and curY; updateState compares positions against it exactly.
     */
    private int targetX;

    private int targetY;

    /**
     * Fixed-point increment per tick toward the target. playMove and playRun set it to the
     * distance divided by 10, and playAttack to the distance divided by the attack animation's
     * total frame duration.
     */
    private int stepX;

    private int stepY;

    // name
    private String name;

    // normal ability
    private int hp;

    private int mp;

    /**
     * Rises by 10 for each hit taken in the front row and is capped at 100 there; reaching 100
     * adds a Buff, whose end calls clearRage.
     */
    private int rage;

    // basic ability
    private int expReward;

    private int goldReward;

    /**
     * Current stats, which buffs can raise. Index 0 gives max HP (times 10), index 1 gives max MP
     * (times 5), index 7 sets the energy charge rate, and Buff alters indexes 2 and 4.
     */
    private int[] stats = new int[8];

    /**
     * Unbuffed stats. setStats stores the caller's array itself here, so copy and copyStateFrom
     * share the same array between actors.
     */
    private int[] baseStats = new int[8];

    /**
     * Scales energy gain in percent: 100 is normal speed and 200 doubles it.
     */
    private int speedPercent = 100;

    /**
     * Fixed-point energy added per tick while chanting: 100 divided by the chant length passed to
     * startChant.
     */
    private int chantStep;

    /**
     * Fixed-point charge from 0 to 100; updateEffects fills it and clamps it at 100, and getEnergy
     * rounds it.
     */
    private int energy;

    private boolean chanting = false;

    // item
    private ItemGroup[] items;

    private ItemGroup[] extras;

    /**
     * Set from outside; releaseResources releases these groups along with the others.
     */
    public ItemGroup[] frontItems;

    public ItemGroup[] backItems;

    // equipments
    private ItemGroup weapon;

    private ItemGroup armor;

    // number image
    private static DigitDrawer hpNumberImage;

    private static DigitDrawer mpNumberImage;

    private static DigitDrawer hurtNumberImage;

    // number image, velocity, timer
    private DigitDrawer hpPopupImage;

    private DigitDrawer mpPopupImage;

    /**
     * Vertical base of the HP number: half the current frame's anchor Y, captured when the popup
     * starts.
     */
    private int popupBaseY;

    /**
     * Popup progress. 0 starts an HP number, updateState adds 2 per tick, and 20 or more means
     * idle. A popup therefore lasts 10 ticks and is drawn up to 18 pixels above popupBaseY.
     */
    private int popupTimerHp = 20;

    /**
     * Number shown by the HP popup: the full damage on a hit, or the HP actually gained on a heal.
     */
    private int popupHpValue;

    /**
     * MP counterpart of popupBaseY; onHealBoth puts it 10 pixels above the HP number's base.
     */
    private int popupBaseYMp;

    private int popupTimerMp = 20;

    private int popupMpValue;

    // skill effects
    private Vector buffs = new Vector(11);

    /**
     * Which buff draw shows now. Each buff stays on screen for 21 draw calls before the index
     * moves on, and the index wraps to 0 once it passes the end of the list.
     */
    private int buffIndex;

    private int buffTick;

    /**
     * TimedBuff entries; addTrigger keeps at most one entry per getKey value.
     */
    private Vector triggers = new Vector(3);

    // popup animations
    private Vector popups = new Vector(3, 3);

    /**
     * When set, getBaseMp reads the MP stat from it instead of from baseStats.
     */
    private Hero hero;

    /**
     * When true, the actor takes itself out of its battle row once the death animation ends.
     */
    private boolean removeWhenDead;

    // resources
    private String[] imagePaths;

    private String[] recolorPaths;

    /**
     * For each recolor path, the colours to replace; newColors holds their replacements at the
     * same index, and loadResources pairs both with recolorPaths by index.
     */
    private int[][] originalColors;

    private int[][] newColors;

    /**
     * Sized to Skill.readyFlags; copy shares this array with the new actor instead of making a new
     * one.
     */
    private boolean[] immunities = new boolean[Skill.readyFlags.length];

    /**
     * Only the name, resource lists and battle indicator are set here; stats, animation ids and
     * equipment come from setters. No frames exist until a play method runs, so call one before
     * draw or the size getters, which index frames.
     */
    public Actor(String name, String[] imagePaths,
            String[] recolorPaths, int[][] originalColors, int[][] newColors) {
        this.name = name;
        shadow = new Animation(emptyId, true);
        this.imagePaths = imagePaths;
        this.recolorPaths = recolorPaths;
        this.originalColors = originalColors;
        this.newColors = newColors;
    }

    /**
     * Releases and nulls every owned item group and the effect lists. Afterwards triggers, popups
     * and buffs are null, and updateEffects and draw dereference them, so the actor cannot be
     * updated or drawn again.
     */
    public final void releaseResources() {
        shadow = null;
        imagePaths = null;
        recolorPaths = null;
        originalColors = null;
        newColors = null;
        hero = null;
        triggers.removeAllElements();
        triggers = null;
        popups.removeAllElements();
        popups = null;
        buffs.removeAllElements();
        buffs = null;
        hpPopupImage = null;
        mpPopupImage = null;
        if (weapon != null) {
            weapon.release();
            weapon = null;
        }
        if (armor != null) {
            armor.release();
            armor = null;
        }
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    items[i].release();
                    items[i] = null;
                }
            }
            items = null;
        }
        if (extras != null) {
            for (int i = 0; i < extras.length; i++) {
                if (extras[i] != null) {
                    extras[i].release();
                    extras[i] = null;
                }
            }
            extras = null;
        }
        if (frontItems != null) {
            for (int i = 0; i < frontItems.length; i++) {
                if (frontItems[i] != null) {
                    frontItems[i].release();
                    frontItems[i] = null;
                }
            }
            frontItems = null;
        }
        if (backItems != null) {
            for (int i = 0; i < backItems.length; i++) {
                if (backItems[i] != null) {
                    backItems[i].release();
                    backItems[i] = null;
                }
            }
            backItems = null;
        }
    }

    /**
     * Builds a new actor from the same resource paths and base stats, so its HP and MP start full.
     * Each item group is copied and its owner pointed at the new actor, and the copy ends in the
     * walk state so its frames are loaded.
     */
    public final Actor copy() {
        Actor actor = new Actor(name, imagePaths, recolorPaths, originalColors, newColors);
        actor.setStats(baseStats);
        actor.immunities = immunities;
        actor.removeWhenDead = removeWhenDead;

        actor.standId = standId;
        actor.walkId = walkId;
        actor.hurtId = hurtId;
        actor.fallId = fallId;
        actor.nextId = nextId;
        actor.attackId = attackId;
        actor.fatalId = this.fatalId;
        actor.hitId = hitId;
        actor.leftSprite = leftSprite;
        actor.rightSprite = rightSprite;
        actor.victoryId = victoryId;
        actor.expReward = expReward;
        actor.goldReward = goldReward;
        if (items != null) {
            actor.items = new ItemGroup[items.length];
            for (int i = 0; i < actor.items.length; i++) {
                actor.items[i] = items[i].copy();
                actor.items[i].setOwner(actor);
            }
        }
        if (extras != null) {
            actor.extras = new ItemGroup[extras.length];
            for (int i = 0; i < actor.extras.length; i++) {
                actor.extras[i] = extras[i].copy();
                actor.extras[i].setOwner(actor);
            }
        }
        if (weapon != null) {
            actor.weapon = weapon.copy();
            actor.weapon.setOwner(actor);
        }
        if (armor != null) {
            actor.armor = armor.copy();
            actor.armor.setOwner(actor);
        }
        actor.playWalk(true);
        return actor;
    }

    /**
     * Registers the actor's images with SpriteSheet. Each recolored image uses originalColors[i]
     * and newColors[i], so both arrays need at least as many entries as recolorPaths.
     */
    public final void loadResources() {
        // actor resources
        for (int i = 0; i < imagePaths.length; i++) {
            SpriteSheet.getInstance().addImagePath(imagePaths[i]);
        }
        for (int i = 0; i < recolorPaths.length; i++) {
            SpriteSheet.getInstance().addImageClipped(
                    recolorPaths[i], originalColors[i], newColors[i]);
        }
    }

    /**
     * Registers equipment and item images, prefixing each name with BattleController.imagePath.
     */
    public final void preloadSprites() {
        // weapon and armor resources
        if (weapon != null) {
            for (int i = 0; i < weapon.getImageNames().length; i++) {
                SpriteSheet.getInstance().addImagePath(
                        BattleController.imagePath + weapon.getImageNames()[i]);
            }
        }
        if (armor != null) {
            for (int i = 0; i < armor.getImageNames().length; i++) {
                SpriteSheet.getInstance().addImagePath(
                        BattleController.imagePath + armor.getImageNames()[i]);
            }
        }

        // item
        for (int i = 0; items != null && i < items.length; i++) {
            ItemGroup item = items[i];
            for (int j = 0; j < item.getImageNames().length; j++) {
                SpriteSheet.getInstance().addImagePath(
                        BattleController.imagePath + item.getImageNames()[j]);
            }
        }
        for (int i = 0; extras != null && i < extras.length; i++) {
            ItemGroup item = extras[i];
            for (int j = 0; j < item.getImageNames().length; j++) {
                SpriteSheet.getInstance().addImagePath(
                        BattleController.imagePath + item.getImageNames()[j]);
            }
        }
    }

    /**
     * Loads each of the three shared digit images only if it is not loaded yet. Hit, heal and MP
     * popups draw with these.
     */
    public static void loadStaticImages() throws IOException {
        if (hpNumberImage == null) {
            hpNumberImage =
                    new DigitDrawer(Image.createImage("/resources/inter/number/numHp.png"));
        }
        if (mpNumberImage == null) {
            mpNumberImage =
                    new DigitDrawer(Image.createImage("/resources/inter/number/numMp.png"));
        }
        if (hurtNumberImage == null) {
            hurtNumberImage =
                    new DigitDrawer(Image.createImage("/resources/inter/number/numHurt.png"));
        }
    }

    /**
     * All three images must be loaded before this call; after it, popups need loadStaticImages to
     * run again.
     */
    public static void releaseStaticImages() {
        hpNumberImage.release();
        mpNumberImage.release();
        hurtNumberImage.release();
        hpNumberImage = null;
        mpNumberImage = null;
        hurtNumberImage = null;
    }

    public final boolean[] getImmunities() {
        return immunities;
    }

    public final void setRemoveWhenDead(boolean removeWhenDead) {
        this.removeWhenDead = removeWhenDead;
    }

    public final void setHero(Hero hero) {
        this.hero = hero;
    }

    public final int[] getStats() {
        return stats;
    }

    /**
     * stats gets its own copy so buffs can change it, while baseStats keeps the passed array. HP
     * and MP reset to their maxima: stats[0]=12 and stats[1]=8 give 120 HP and 40 MP.
     */
    public final void setStats(int[] stats) {
        this.stats = new int[stats.length];
        System.arraycopy(stats, 0, this.stats, 0, stats.length);
        this.baseStats = stats;
        hp = getMaxHp();
        mp = getMaxMp();
    }

    public final int[] getBaseStats() {
        return baseStats;
    }

    public final int getExpReward() {
        return expReward;
    }

    public final void setExpReward(int expReward) {
        this.expReward = expReward;
    }

    public final int getGoldReward() {
        return goldReward;
    }

    public final void setGoldReward(int goldReward) {
        this.goldReward = goldReward;
    }

    public final ItemGroup getWeapon() {
        return weapon;
    }

    /**
     * The item must be non-null, since setOwner is called on it to make this actor its owner.
     */
    public final void setWeapon(ItemGroup item) {
        weapon = item;
        weapon.setOwner(this);
    }

    public final ItemGroup getArmor() {
        return armor;
    }

    public final void setArmor(ItemGroup item) {
        armor = item;
        armor.setOwner(this);
    }

    public final ItemGroup[] getItems() {
        return items;
    }

    /**
     * Every element must be non-null, since each one is given this actor as its owner.
     */
    public final void setItems(ItemGroup[] items) {
        this.items = items;
        for (int i = 0; i < items.length; i++) {
            items[i].setOwner(this);
        }
    }

    /**
     * Compares items by reference, not by equals.
     */
    public final boolean containsExtra(ItemGroup item) {
        for (int i = 0; extras != null && i < extras.length; i++) {
            if (extras[i] == item) {
                return true;
            }
        }
        return false;
    }

    public final ItemGroup[] getExtras() {
        return extras;
    }

    public final void setExtras(ItemGroup[] items) {
        extras = items;
        for (int i = 0; i < items.length; i++) {
            items[i].setOwner(this);
        }
    }

    /**
     * Stores rage without clamping, and each call with 100 or more adds another Buff.
     */
    public final void setRage(int rage) {
        this.rage = rage;

        // ready to go crazy
        if (rage >= 100) {
            addBuff(new Buff(this));
        }
    }

    public final int getRage() {
        return rage;
    }

    public final int getHp() {
        return hp;
    }

    public final int getMp() {
        return mp;
    }

    public final void setHp(int hp) {
        this.hp = hp;
    }

    public final void setMp(int mp) {
        this.mp = mp;
    }

    public final int getMaxHp() {
        return stats[0] * 10;
    }

    public final int getMaxMp() {
        return stats[1] * 5;
    }

    /**
     * With a hero, the value comes from hero.getStat at index 1; either way it is multiplied by 5,
     * as in getMaxMp.
     */
    public final int getBaseMp() {
        if (this.hero == null) {
            return baseStats[1] * 5;
        }
        return hero.getStat((byte) 1, false) * 5;
    }

    // ///////////////////////////////////////
    // actor actions
    //
    public final String getName() {
        return name;
    }

    public final short getLeftSprite() {
        return leftSprite;
    }

    /**
     * Keeps only the first piece id of the given animation.
     */
    public final void setLeftSprite(short id) {
        leftSprite = SpriteSheet.getInstance().getPieceIds(id)[0];
    }

    public final short getRightSprite() {
        return rightSprite;
    }

    public final void setRightSprite(short id) {
        rightSprite = SpriteSheet.getInstance().getPieceIds(id)[0];
    }

    public final void setFatalId(short id) {
        fatalId = id;
    }

    public final void setHurtId(short id) {
        hurtId = id;
    }

    public final void setFallId(short id) {
        fallId = id;
    }

    public final void setAttackId(short attackId) {
        this.attackId = attackId;
    }

    public final void setNextId(short nextId) {
        this.nextId = nextId;
    }

    public final void setWalkId(short walkId) {
        this.walkId = walkId;
    }

    public final void setVictoryId(short id) {
        victoryId = id;
    }

    public final void setStandId(short standId) {
        this.standId = standId;
    }

    public final byte getState() {
        return state;
    }

    /**
     * Replaces frame ids and durations from SpriteSheet and restarts at frame 0. unmirrored
     * selects transform 0 and otherwise 4; drawing and the size getters pass this transform on to
     * SpriteSheet.
     */
    private void loadAnimation(short animId, boolean unmirrored) {

        frames = SpriteSheet.getInstance().getPieceIds(animId);
        frameDurations = SpriteSheet.getInstance().getPieceFlags(animId);
        if (unmirrored) {
            transform = 0;
        } else {
            transform = 4;
        }

        // reset playing progress
        resetFrame();
    }

    /**
     * Each play method sets state before loading frames; updateState uses state to decide whether
     * the animation loops, plays once, or moves the actor.
     */
    public final void playStand() {
        state = ACTION_STAND;
        loadAnimation(standId, true);
    }

    public final void playWalk(boolean unmirrored) {
        state = ACTION_WALK;
        loadAnimation(walkId, unmirrored);
    }

    public final void playAnimation(short animId, boolean unmirrored) {
        state = ACTION_ANIMATE;
        loadAnimation(animId, unmirrored);
    }

    public final void playHurt() {
        state = ACTION_HURT;
        loadAnimation(hurtId, true);
    }

    // player a piece of effect
    public final void spawnPopup(short id) {
        // Dead actors show nothing. Otherwise the actor switches to the lying animation and the
        // effect is placed at the frame's anchor plus half its size plus a random amount from
        // Rand. The position is relative to where the actor is drawn.
        if (hp <= 0) {
            return;
        }

        // special animation: fall
        state = ACTION_LYING;
        loadAnimation(fallId, true);

        // add a popup effect
        int halfWidth = getWidth() / 2;
        int halfHeight = getHeight() / 2;
        int x = getAnchorX() + halfWidth + Rand.nextRandom(halfWidth, false);
        int y = getAnchorY() + halfHeight + Rand.nextRandom(halfHeight, false);

        // draw renders popups relative to the actor and removes each one from the list once it has
        // finished.
        Animation anim = new Animation(id, false);
        anim.setX(x);
        anim.setY(y);
        popups.addElement(anim);
    }

    /**
     * Step sizes make the movement span the attack animation. Frame durations 2, 3 and 5 sum to
     * 10, so a 30-pixel gap is crossed at 3 pixels per tick.
     */
    public final void playAttack(int x, int y) {
        state = ACTION_ATTACK;
        loadAnimation(attackId, true);

        // calculate move steps
        targetX = FixedMath.toFixed(x);
        targetY = FixedMath.toFixed(y);
        int total = 0;
        for (int i = 0; i < frameDurations.length; i++) {
            total += frameDurations[i];
        }

        stepX = FixedMath.divide(FixedMath.subtract(targetX, curX),
                FixedMath.toFixed(total));
        stepY = FixedMath.divide(FixedMath.subtract(targetY, curY),
                FixedMath.toFixed(total));
    }

    public final void playMove(int x, int y, boolean unmirrored) {
        // With no next animation, the actor jumps straight to the target and walks instead of
        // moving.
        if (nextId == -1) {
            setX(x);
            setY(y);
            playWalk(true);
            return;
        }

        state = ACTION_MOVE;
        targetX = FixedMath.toFixed(x);
        targetY = FixedMath.toFixed(y);

        // Spreads the distance over 10 ticks, so moving from x 50 to x 80 goes 3 pixels per tick;
        // updateState snaps to the target once within 2 pixels.
        stepX = FixedMath.divide(FixedMath.subtract(targetX, curX),
                FixedMath.toFixed(10));
        stepY = FixedMath.divide(FixedMath.subtract(targetY, curY),
                FixedMath.toFixed(10));
        loadAnimation(nextId, unmirrored);
    }

    /**
     * Moves to the actor's own slot from BattleController.positionOf, mirrored (transform 4) when
     * the slot lies to the right of the current x.
     */
    public final void playSkill() {
        HitBox hb = BattleController.getInstance().positionOf(this);
        if (FixedMath.roundFixed(curX) < hb.getX()) {
            playMove(hb.getX(), hb.getY(), false);
        } else {
            playMove(hb.getX(), hb.getY(), true);
        }
    }

    /**
     * Uses the same 10-tick stepping as playMove but with the walk frames and the run state.
     */
    public final void playRun(int x, int y, boolean unmirrored) {
        state = ACTION_RUN;
        targetX = FixedMath.toFixed(x);
        targetY = FixedMath.toFixed(y);

        stepX = FixedMath.divide(FixedMath.subtract(targetX, curX),
                FixedMath.toFixed(10));
        stepY = FixedMath.divide(FixedMath.subtract(targetY, curY),
                FixedMath.toFixed(10));
        loadAnimation(walkId, unmirrored);
    }

    /**
     * Runs back to the actor's slot, always with unmirrored false.
     */
    public final void playCast() {
        HitBox hb = BattleController.getInstance().positionOf(this);
        playRun(hb.getX(), hb.getY(), false);
    }

    /**
     * Uses the shared static stopId frames and registers the actor in the back row.
     */
    public final void playDefend() {
        state = ACTION_DEFEND;
        loadAnimation(stopId, true);

        BattleController.getInstance().addBackRowActor(this);
    }

    /**
     * Stops any chant effects, drops all triggers and buffs, and resets rage. It then plays the
     * fatal animation, after which updateState may remove the actor.
     */
    public final void playDeath() {
        if (chanting) {
            BattleController.getInstance().stopEffectsFor(this);
        }
        triggers.removeAllElements();

        buffs.removeAllElements();
        rage = 0;
        state = ACTION_DEAD;

        // grouped action
        loadAnimation(fatalId, true);
    }

    /**
     * Takes over the other actor's animation ids and base stats array. For the same army the state
     * becomes 9 with the mirrored hit animation, which updateState plays once before walking;
     * otherwise the actor walks.
     */
    public final void copyStateFrom(boolean isSameArmy, Actor actor) {
        standId = actor.standId;
        walkId = actor.walkId;
        hurtId = actor.hurtId;
        fallId = actor.fallId;
        nextId = actor.nextId;
        attackId = actor.attackId;
        fatalId = actor.fatalId;
        hitId = actor.hitId;
        leftSprite = actor.leftSprite;
        baseStats = actor.baseStats;
        if (isSameArmy) {
            state = 9;
            loadAnimation(hitId, false);
        } else {
            playWalk(true);
        }
    }

    public final void playVictory() {
        state = ACTION_VICTORY;
        loadAnimation(victoryId, true);
    }

    public final void enterBattle() {
        MapRenderer.getInstance().addSprite(this);
    }

    public final void leaveBattle() {
        MapRenderer.getInstance().removeSprite(this);
    }

    /**
     * Subtracts whole units and stops at 0: energy 30 minus 40 gives 0, and 30 minus 10 gives 20.
     */
    public final void drainEnergy(int amount) {
        if (amount >= FixedMath.roundFixed(energy)) {
            energy = FixedMath.toFixed(0);
        } else {
            energy = FixedMath.subtract(energy, FixedMath.toFixed(amount));
        }
    }

    public final void setEnergy(int time) {
        energy = FixedMath.toFixed(time);
    }

    public final int getEnergy() {
        return FixedMath.roundFixed(energy);
    }

    // charge energy, then tick buffs and triggers
    public final void updateEffects() {
        // Dead actors neither charge nor tick effects. The normal charge per tick is stats[7]/100
        // times speedPercent/100: stats[7]=50 at 100 percent adds 0.5, so energy fills from 0 in
        // 200 ticks.
        if (hp > 0) {
            if (FixedMath.roundFixed(this.energy) < 100) {
                if (chanting) {
                    this.energy = FixedMath.add(this.energy, chantStep);
                } else {
                    this.energy = FixedMath.add(this.energy, FixedMath.multiply(
                            FixedMath.divide(FixedMath.toFixed(stats[7]), FixedMath.toFixed(100)),
                            FixedMath.divide(FixedMath.toFixed(speedPercent), FixedMath.toFixed(100))));
                }
                if (FixedMath.roundFixed(this.energy) > 100) {
                    this.energy = FixedMath.toFixed(100);
                }
            }
            // Ticking and removal are separate passes, so every buff is ticked once before the
            // finished ones are ended and removed.
            for (int i = 0; i < buffs.size(); i++) {
                Skill skill = (Skill) buffs.elementAt(i);
                skill.tickCharge();
            }
            for (int i = 0; i < buffs.size(); i++) {
                Skill skill = (Skill) buffs.elementAt(i);
                if (skill.isFullyCharged()) {
                    skill.end();
                    buffs.removeElement(skill);
                    // Steps back because removeElement shifts the later buffs down one slot.
                    i--;
                }
            }
            for (int i = 0; i < triggers.size(); i++) {
                TimedBuff trigger = (TimedBuff) triggers.elementAt(i);
                trigger.tick();
            }
            for (int i = 0; i < triggers.size(); i++) {
                TimedBuff trigger = (TimedBuff) triggers.elementAt(i);
                if (trigger.isExpired()) {
                    // Expired triggers are undone on this actor before being removed.
                    trigger.undo(this);
                    triggers.removeElement(trigger);
                    i--;
                }
            }
        }
    }

    /**
     * While chanting, energy gains chantStep per tick instead of the speed rate. A 50-tick chant
     * adds 2 per tick and fills from 0 in 50 updates. The stand state also makes draw show the
     * battle indicator.
     */
    public final void startChant(int ticks) {
        chanting = true;
        chantStep = FixedMath.divide(FixedMath.toFixed(100),
                FixedMath.toFixed(ticks));
        energy = FixedMath.toFixed(0);
        playStand();
    }

    /**
     * Resets energy to 0 and returns to walking.
     */
    public final void stopChant() {
        chanting = false;
        energy = FixedMath.toFixed(0);
        playWalk(true);
    }

    public final void setSpeedPercent(int percent) {
        speedPercent = percent;
    }

    public final boolean isChanting() {
        return chanting;
    }

    /**
     * Called once per tick. Stand and walk loop, and one-shot states return to walk when their
     * frames end. Move and run loop their frames until the position reaches the target. Attack
     * ends only when both the frames and the movement are done, and death stays on its last frame.
     */
    public final void updateState() {

        // animation states
        if (state == ACTION_STAND || state == ACTION_WALK) {
            if (advanceFrame()) {
                resetFrame();
            }
        } else if (state == ACTION_ANIMATE
                || state == ACTION_HURT
                || state == ACTION_LYING
                || state == ACTION_DEFEND
                || state == 9) {
            if (advanceFrame()) {

                // back to walk after one loop
                playWalk(true);
            }
        } else if (state == ACTION_MOVE || state == ACTION_RUN) {
            if (advanceFrame()) {
                resetFrame();
            }

            // move to target
            if (curX == targetX && curY == targetY) {
                playWalk(true);
            } else {
                if (curX != targetX) {
                    // Within 2 whole pixels the coordinate snaps to the target, which lets the
                    // exact equality check succeed despite rounding in the fixed-point steps.
                    if (Math.abs(FixedMath.roundFixed(curX)
                            - FixedMath.roundFixed(targetX)) <= 2) {
                        curX = targetX;
                    } else {
                        curX = FixedMath.add(curX, stepX);
                    }
                }
                if (curY != targetY) {
                    if (Math.abs(FixedMath.roundFixed(curY)
                            - FixedMath.roundFixed(targetY)) <= 2) {
                        curY = targetY;
                    } else {
                        curY = FixedMath.add(curY, stepY);
                    }
                }
            }
        } else if (state == ACTION_ATTACK) {
            // Once the last frame is done, advanceFrame keeps returning true, so the actor keeps
            // moving until it reaches the target.
            if (advanceFrame() && curX == targetX && curY == targetY) {
                playWalk(true);
            } else {
                if (curX != targetX) {
                    if (Math.abs(FixedMath.roundFixed(curX)
                            - FixedMath.roundFixed(targetX)) <= 2) {
                        curX = targetX;
                    } else {
                        curX = FixedMath.add(curX, stepX);
                    }
                }
                if (curY != targetY) {
                    if (Math.abs(FixedMath.roundFixed(curY)
                            - FixedMath.roundFixed(targetY)) <= 2) {
                        curY = targetY;
                    } else {
                        curY = FixedMath.add(curY, stepY);
                    }
                }
            }
        } else if (state == ACTION_DEAD) {
            if (advanceFrame()) {
                // Removal happens only after the fatal animation has run through, from whichever
                // row currently holds the actor.
                if (removeWhenDead) {
                    if (BattleController.getInstance().isInBackRow(this)) {
                        BattleController.getInstance().removeBackRowActor(this);
                    } else {
                        BattleController.getInstance().removeFrontRowActor(this);
                    }
                }
            }
        } else if (state == ACTION_VICTORY) {
            advanceFrame();
        }

        // number effects
        if (popupTimerHp < 20) {
            popupTimerHp += 2;
            // The death animation waits until the HP number finishes, so a killing blow shows its
            // damage first.
            if (popupTimerHp >= 20) {
                if (hp == 0 && state != ACTION_DEAD) {
                    playDeath();
                }
            }
        }
        if (popupTimerMp < 20) {
            popupTimerMp += 2;
        }
    }

    // number popups still playing
    public final boolean isBusy() {
        if (popupTimerHp < 20 || popupTimerMp < 20) {
            return true;
        }
        return false;
    }

    /**
     * Holds each frame for its duration plus one call, and returns true on the last frame's final
     * call and every call after, without wrapping. With durations 2 and 1, the first four calls
     * return false and the fifth returns true.
     */
    private boolean advanceFrame() {
        if (frameTick < frameDurations[frameIndex]) {
            ++frameTick;
        } else {
            if (frameIndex >= frames.length - 1) {
                return true;
            }
            frameTick = 0;
            ++frameIndex;
        }
        return false;
    }

    private void resetFrame() {
        frameIndex = 0;
        frameTick = 0;
    }

    public final int getX() {
        return FixedMath.roundFixed(curX);
    }

    public final int getY() {
        return FixedMath.roundFixed(curY);
    }

    public final void setX(int x) {
        curX = FixedMath.toFixed(x);
    }

    public final void setY(int y) {
        curY = FixedMath.toFixed(y);
    }

    /**
     * Size and anchor come from the current frame and transform, so they change as the animation
     * plays.
     */
    public final int getWidth() {
        return SpriteSheet.getInstance().width(frames[frameIndex], transform);
    }

    public final int getHeight() {
        return SpriteSheet.getInstance().height(frames[frameIndex], transform);
    }

    public final int getAnchorX() {
        return SpriteSheet.getInstance().minX(frames[frameIndex], transform);
    }

    public final int getAnchorY() {
        return SpriteSheet.getInstance().minY(frames[frameIndex], transform);
    }

    /**
     * Finished popups are removed here rather than in updateState, so they leave the list only
     * while draw keeps running.
     */
    public final void draw(Graphics g, int x, int y) {

        // draw the animation
        SpriteSheet.getInstance().drawPieces(g, frames[frameIndex], x, y, transform);
        for (int i = 0; i < popups.size(); i++) {
            Animation anim = (Animation) popups.elementAt(i);
            anim.draw(g, x + anim.getX(), y + anim.getY());
            if (anim.isFinished()) {
                popups.removeElement(anim);
                --i;
            }
        }

        // buff effects
        if (!buffs.isEmpty()) {
            // Wraps the index in case buffs were removed since the last draw.
            if (buffIndex >= buffs.size()) {
                buffIndex = 0;
            }
            Skill skill = (Skill) buffs.elementAt(buffIndex);
            skill.draw(g, x, y + getAnchorY());
            if (buffTick < 20) {
                buffTick++;
            } else {
                buffIndex++;
                buffTick = 0;
            }
        }

        // battle indicator
        if (state == ACTION_STAND) {
            shadow.draw(g, x, y);
        }

        // hp effect
        if (popupTimerHp < 20) {
            // The number rises 2 pixels per tick as popupTimerHp grows.
            hpPopupImage.drawNumber(g, x, y + popupBaseY - popupTimerHp,
                    popupHpValue, Graphics.HCENTER | Graphics.BOTTOM);
        }

        // mp effect
        if (popupTimerMp < 20) {
            mpPopupImage.drawNumber(g, x, y + popupBaseYMp - popupTimerMp,
                    popupMpValue, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    public final int getFrameIndex() {
        return this.frameIndex;
    }

    public final int getFrameTick() {
        return this.frameTick;
    }

    public final boolean isLastFrame() {
        if (frameTick == frameDurations[frameIndex]
                && frameIndex == frames.length - 1) {
            return true;
        }
        return false;
    }

    // ////////////////////////////////////
    // skill effects
    //
    public final void onHit(int damage) {

        // play effect
        if (hp < damage) {
            // HP stops at 0 but the popup shows the full damage, so 50 damage on 30 HP shows 50.
            hp = 0;
        } else {
            hp -= damage;
        }
        popupHpValue = damage;
        hpPopupImage = hurtNumberImage;
        popupBaseY = getAnchorY() / 2;
        popupTimerHp = 0;

        // on hit skill triggers
        for (int i = 0; i < buffs.size(); i++) {
            Skill skill = (Skill) buffs.elementAt(i);
            // Every active buff gets update on each hit.
            skill.update();
        }

        // on hit reflex
        if (BattleController.getInstance().isInFrontRow(this)
                && rage < 100) {
            // Only front-row actors gain rage, 10 per hit. Going from 90 to 100 adds a Buff, and
            // any higher value is capped at 100.
            rage += 10;

            // ready to go crazy
            if (rage >= 100) {
                addBuff(new Buff(this));
                rage = 100;
            }
        }
    }

    public final void clearRage() {
        rage = 0;
    }

    public final void onHeal(int heal) {
        // The popup shows the HP actually gained: healing 50 at 100 of 120 HP shows 20.
        if (hp + heal > getMaxHp()) {
            popupHpValue = getMaxHp() - hp;
            hp = getMaxHp();
        } else {
            hp += heal;
            popupHpValue = heal;
        }

        // play effect
        hpPopupImage = hpNumberImage;
        popupBaseY = getAnchorY() / 2;
        popupTimerHp = 0;

        // probably a corpse
        if (state == ACTION_DEAD && hp > 0) {
            playWalk(true);
        }
    }

    public final void onMpRestore(int mpRestore) {
        if (mp + mpRestore > getMaxMp()) {
            popupMpValue = getMaxMp() - mp;
            mp = getMaxMp();
        } else {
            mp += mpRestore;
            popupMpValue = mpRestore;
        }

        // marked for mp effect
        mpPopupImage = mpNumberImage;
        popupBaseYMp = getAnchorY() / 2;
        popupTimerMp = 0;
    }

    public final void onHealBoth(int heal, int mpRestore) {

        // hp
        if (hp + heal > getMaxHp()) {
            popupHpValue = getMaxHp() - hp;
            hp = getMaxHp();
        } else {
            hp += heal;
            popupHpValue = heal;
        }

        // marked for hp effect
        hpPopupImage = hpNumberImage;
        popupBaseY = getAnchorY() / 2;
        popupTimerHp = 0;

        // mp
        if (mp + mpRestore > getMaxMp()) {
            popupMpValue = getMaxMp() - mp;
            mp = getMaxMp();
        } else {
            mp += mpRestore;
            popupMpValue = mpRestore;
        }

        // marked for mp effect
        mpPopupImage = mpNumberImage;
        // Sits 10 pixels above the HP number, which is placed from the same anchor.
        popupBaseYMp = getAnchorY() / 2 - 10;
        popupTimerMp = 0;

        // probably a corpse
        if (state == ACTION_DEAD && hp > 0) {
            playWalk(true);
        }
    }

    // effect
    public final void addBuff(Skill buff) {
        // begin runs before the buff is listed, so its stat changes take effect at once.
        buff.begin();
        buffs.addElement(buff);
    }

    public final void removeBuff(Skill skill) {
        // end runs even if the skill is not in the list.
        skill.end();
        buffs.removeElement(skill);
    }

    /**
     * Returns the first buff of that type, or null if there is none.
     */
    public final Skill findBuff(int skillType) {
        for (int i = 0; i < buffs.size(); i++) {
            Skill skill = (Skill) buffs.elementAt(i);
            if (skill.getType() == skillType) {
                return skill;
            }
        }
        return null;
    }

    /**
     * A trigger with an existing key resets the one already stored instead of being applied again,
     * so its effect does not stack; only new keys are applied and stored.
     */
    public final void addTrigger(TimedBuff buff) {
        for (int i = 0; i < triggers.size(); i++) {
            TimedBuff existing = (TimedBuff) triggers.elementAt(i);
            if (existing.getKey() == buff.getKey()) {
                existing.reset();
                return;
            }
        }
        buff.apply(this);
        triggers.addElement(buff);
    }

    // action type
    private static final byte ACTION_STAND = 0;

    private static final byte ACTION_WALK = 1;

    private static final byte ACTION_ANIMATE = 2;

    private static final byte ACTION_HURT = 3;

    private static final byte ACTION_LYING = 4;

    // this is for skill animate, simulately skill move
    private static final byte ACTION_MOVE = 5;

    private static final byte ACTION_RUN = 6;

    private static final byte ACTION_DEFEND = 7;

    // once hp = 0
    private static final byte ACTION_DEAD = 8;

    /**
     * Value 9 has no constant here: copyStateFrom sets it directly, and updateState treats it as a
     * play-once state.
     */
    private static final byte ACTION_ATTACK = 10;

    private static final byte ACTION_VICTORY = 11;
}
