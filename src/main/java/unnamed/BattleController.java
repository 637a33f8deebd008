/*
 * Runs a side-view battle between up to three heroes in the front row and up to three enemies in
 * the back row, keeping the shared slot arrays, running effects, and driving the phase from
 * fighting to victory, defeat or escape. startBattle reads a table script, loads each actor from
 * its own binary script through loadActor, and fills both rows and the six-entry allSlots list.
 * After that, a per-tick caller runs triggerPendingActions to start the next ready unit's turn and
 * updatePhase to advance effects, check for a win or loss, and hand control to the RandomEvent.
 * dispose releases every actor and the static item templates once the battle is over.
 */
package unnamed;

import garredor.GarreDorMidlet;
import garredor.GameCanvas;
import garredor.HitBox;
import event.ActionGroup;
import event.FinishEvent;
import event.GameEvent;
import event.ModeEvent;
import event.PurchaseEvent;
import event.RandomEvent;
import event.TaskEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class BattleController {

    /**
     * Single current controller, set and cleared from outside through setInstance and
     * clearInstance; getInstance returns null until one is set.
     */
    private static BattleController instance;
    /**
     * Enemy row, three slots, matched by index to backPositions.
     */
    private Actor[] backRow;
    /**
     * Hero row, three slots, matched by index to frontPositions; startBattle only fills it from
     * EventManager heroes.
     */
    private Actor[] frontRow;
    /**
     * Both rows merged into six entries; startBattle sorts it by stats[6], descending, so its
     * order sets turn priority in triggerPendingActions.
     */
    private Actor[] allSlots;
    private HitBox frontAnchor;
    private HitBox backAnchor;
    private HitBox[] backPositions;
    private HitBox[] frontPositions;
    /**
     * ItemGroups in progress, each looked up by its owner actor; at most one per actor is expected
     * by findEffectFor, which returns the first match.
     */
    private Vector effects;
    /**
     * While true, blocks effect updates and new turns, but a currentAction already running still
     * updates in updatePhase.
     */
    private boolean paused;
    /**
     * The action being played out now; effects and new turns wait until it finishes and
     * updatePhase sets it back to null.
     */
    private ItemGroup currentAction;
    private String scriptPath;
    public static final String imagePath;
    /**
     * Maps actor script keys to script file names; filled by startBattle from table.bin and set to
     * null at the end of startBattle.
     */
    private Hashtable scriptNames;
    /**
     * Battle phase as used here: 0 fighting, 1 after victory, 2 after defeat, 3 after a successful
     * escape.
     */
    private byte phase;
    /**
     * Sum of enemy exp rewards, set in startBattle and given to each active hero on victory.
     */
    private int expGained;
    private int goldGained;
    private String victoryText;
    private String expText;
    private String itemText;
    private String goldText;
    private String escapeSuccessText;
    private String escapeFailText;
    private String defeatText;
    /**
     * Percent passed to Rand.chance by tryEscape; the 30 set in the constructor is replaced by the
     * RandomEvent's value in startBattle.
     */
    private int escapeChance;
    private RandomEvent battleEvent;
    private String reviveOfferText;
    private String[] choiceTexts;
    private String reviveText;
    /**
     * These three bytes are passed unchanged to the PurchaseEvent built in startBattle.
     */
    private byte optionStyle;
    private byte optionFlag;
    private byte optionCount;
    /**
     * Cooldown and ids used by reviveAll to add one PercentBuff per id to each hero.
     */
    private byte defaultCooldown;
    private byte[] defaultSkillIds;
    /**
     * Size at which loadActor evicts an entry from loadedCache before it loads a new script.
     */
    private int recentLimit;
    /**
     * Static, so parsed actor templates stay cached across battles and controllers; dispose does
     * not clear it.
     */
    private static Vector loadedCache;
    /**
     * Actors taken out of a row, kept so dispose can release their resources.
     */
    private Vector defeatedActors;

    public static BattleController getInstance() {
        return instance;
    }

    public static void setInstance(BattleController controller) {
        instance = controller;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Linear search of allSlots by actor name; returns the first match, or null when none matches
     * or the name is absent.
     */
    public final Actor findActorByName(String name) {
        int i = 0;
        while (i < allSlots.length) {
            if (allSlots[i] != null && allSlots[i].getName().equals(name)) {
                return allSlots[i];
            }
            i++;
        }
        return null;
    }

    /**
     * Maps an actor to its fixed slot HitBox by its index in its row, front row first; returns
     * null if the actor is in neither row.
     */
    public final HitBox positionOf(Actor actor) {
        for (int i = 0; i < frontRow.length; ++i) {
            if (frontRow[i] == actor) {
                return frontPositions[i];
            }
        }
        for (int i = 0; i < backRow.length; ++i) {
            if (backRow[i] == actor) {
                return backPositions[i];
            }
        }
        return null;
    }

    /**
     * With the back anchor at x 60 this gives 40, the x of back slots 1 and 2.
     */
    public final int getBackRowLeft() {
        return backAnchor.getX() - 20;
    }

    /**
     * With the front anchor at x 180 this gives 200, the x of front slots 1 and 2.
     */
    public final int getFrontRowRight() {
        return frontAnchor.getX() + 20;
    }

    public final HitBox getBackAnchor() {
        return backAnchor;
    }

    public final HitBox getFrontAnchor() {
        return frontAnchor;
    }

    /**
     * Puts the actor in the first free back-row slot, then in the first free allSlots entry; if
     * allSlots is full the actor is in the row only.
     */
    public final void addBackRowActor(Actor actor) {
        placeActor(backPositions, backRow, actor);
        for (int i = 0; i < allSlots.length; ++i) {
            if (allSlots[i] == null) {
                allSlots[i] = actor;
                return;
            }
        }
    }

    /**
     * Same steps as addBackRowActor for the hero row; called only from startBattle.
     */
    private void addFrontRowActor(Actor actor) {
        placeActor(frontPositions, frontRow, actor);
        for (int i = 0; i < allSlots.length; ++i) {
            if (allSlots[i] == null) {
                allSlots[i] = actor;
                return;
            }
        }
    }

    /**
     * Fills the first empty slot and moves the actor to that slot's HitBox; if the row is full the
     * actor keeps its coordinates, yet enterBattle still runs.
     */
    private static void placeActor(HitBox[] positions, Actor[] row, Actor actor) {
        for (int i = 0; i < row.length; ++i) {
            if (row[i] == null) {
                row[i] = actor;
                actor.setX(positions[i].getX());
                actor.setY(positions[i].getY());
                break;
            }
        }
        actor.enterBattle();
    }

    private static boolean containsActor(Actor[] row, Actor actor) {
        for (int i = 0; i < row.length; ++i) {
            if (row[i] == actor) {
                return true;
            }
        }
        return false;
    }

    public final boolean isInSlots(Actor actor) {
        for (int i = 0; i < allSlots.length; ++i) {
            if (allSlots[i] == actor) {
                return true;
            }
        }
        return false;
    }

    public final boolean isInBackRow(Actor actor) {
        return containsActor(backRow, actor);
    }

    public final boolean isInFrontRow(Actor actor) {
        return containsActor(frontRow, actor);
    }

    /**
     * Clears only the first row entry holding the actor, removes it from allSlots and calls
     * leaveBattle; does nothing if the actor is not in this row.
     */
    private void removeFromRow(Actor[] row, Actor actor) {
        for (int i = 0; i < row.length; ++i) {
            if (row[i] != actor) {
                continue;
            }
            row[i] = null;
            for (int j = 0; j < allSlots.length; ++j) {
                if (allSlots[j] == actor) {
                    allSlots[j] = null;
                }
            }
            actor.leaveBattle();
            return;
        }
    }

    /**
     * Takes an enemy out of the battle, saves it for release in dispose, and drops any effects it
     * owns without calling finish on them.
     */
    public final void removeBackRowActor(Actor actor) {
        removeFromRow(backRow, actor);
        // Added even when the actor was not found in the row, so dispose releases it either way.
        defeatedActors.addElement(actor);
        int i = 0;
        while (i < effects.size()) {
            ItemGroup effect;
            if ((effect = (ItemGroup) effects.elementAt(i)).getOwner() == actor) {
                effects.removeElement(effect);
                // removeElement shifts later entries down, so the index steps back to re-check the
                // entry that moved into place i.
                --i;
            }
            ++i;
        }
    }

    /**
     * Mirror of removeBackRowActor for the hero row.
     */
    public final void removeFrontRowActor(Actor actor) {
        removeFromRow(frontRow, actor);
        defeatedActors.addElement(actor);
        int i = 0;
        while (i < effects.size()) {
            ItemGroup effect;
            if ((effect = (ItemGroup) effects.elementAt(i)).getOwner() == actor) {
                effects.removeElement(effect);
                --i;
            }
            ++i;
        }
    }

    public final Actor[] getFrontRow() {
        return frontRow;
    }

    public final Actor[] getBackRow() {
        return backRow;
    }

    public final Actor[] getAllSlots() {
        return allSlots;
    }

    /**
     * Returns the first running effect owned by the actor, or null; triggerPendingActions uses a
     * null result to mean the actor is free to act.
     */
    public final ItemGroup findEffectFor(Actor actor) {
        for (int i = 0; i < effects.size(); ++i) {
            if (((ItemGroup) effects.elementAt(i)).getOwner() == actor) {
                return (ItemGroup) effects.elementAt(i);
            }
        }
        return null;
    }

    public final void removeEffect(ItemGroup effect) {
        effects.removeElement(effect);
    }

    public final void addEffect(ItemGroup effect) {
        effects.addElement(effect);
    }

    /**
     * Starts the action at once; updatePhase then drives it until its update returns true.
     */
    public final void setCurrentAction(ItemGroup action) {
        this.currentAction = action;
        action.start();
    }

    public final void pauseBattle() {
        paused = true;
    }

    public final void resumeBattle() {
        paused = false;
    }

    /**
     * Starts at most one unit turn per call, and only while phase is 0, no action is running, and
     * both rows still hold a living actor.
     */
    public final void triggerPendingActions() {
        // Stays true, so nothing happens, unless phase is 0, no action runs, and living actors are
        // found in both rows.
        boolean flag = true;
        if (phase == 0 && currentAction == null) {
            int i = 0;
            while (i < frontRow.length) {
                if (frontRow[i] != null && frontRow[i].getHp() > 0) {
                    flag = false;
                    break;
                }
                ++i;
            }
            // Only when a hero is alive is the enemy row checked; flag ends false only if both
            // rows have someone alive.
            if (!flag) {
                flag = true;
                i = 0;
                while (i < backRow.length) {
                    if (backRow[i] != null && backRow[i].getHp() > 0) {
                        flag = false;
                        break;
                    }
                    ++i;
                }
            }
        }
        if (!flag) {
            if (currentAction == null && phase == 0 && !paused) {
                int i = 0;
                // Ticks the per-actor effects of every living actor before any turn is picked.
                while (i < allSlots.length) {
                    if (allSlots[i] != null && allSlots[i].getHp() > 0) {
                        allSlots[i].updateEffects();
                    }
                    ++i;
                }
            }
            if (currentAction == null && phase == 0 && !paused) {
                int i = 0;
                while (i < allSlots.length) {
                    // Picks the first actor in allSlots order with full energy of 100 that is not
                    // chanting and owns no effect; the return gives the turn to this one actor
                    // only.
                    if (allSlots[i] != null && allSlots[i].getEnergy() == 100 && !allSlots[i].isChanting() && findEffectFor(allSlots[i]) == null) {
                        BattleScreen.getInstance().startUnitTurn(allSlots[i]);
                        return;
                    }
                    ++i;
                }
            }
        }
    }

    /**
     * Per-tick step: in phase 0 with no action it checks for defeat or victory, then updates every
     * actor's state, then runs the work of the current phase.
     */
    public final void updatePhase() {
        TaskEvent head;
        if (phase == 0 && currentAction == null) {
            boolean flag;
            int i;
            flag = true;
            i = 0;
            while (i < frontRow.length) {
                if (frontRow[i] != null && frontRow[i].getHp() > 0) {
                    flag = false;
                    break;
                }
                ++i;
            }
            // No hero alive: defeat is declared only once every non-null hero has reached state 8,
            // so their animations can finish first.
            if (flag) {
                flag = true;
                i = 0;
                while (i < frontRow.length) {
                    if (frontRow[i] != null && frontRow[i].getState() != 8) {
                        flag = false;
                        break;
                    }
                    ++i;
                }
                if (flag) {
                    phase = 2;
                    OverlayManager.getInstance().showPage(new TaskEvent(defeatText));
                }
            } else {
                flag = true;
                i = 0;
                while (i < backRow.length) {
                    if (backRow[i] != null && backRow[i].getHp() > 0) {
                        flag = false;
                        break;
                    }
                    ++i;
                }
                if (flag) {
                    flag = true;
                    i = 0;
                    while (i < backRow.length) {
                        if (backRow[i] != null && backRow[i].getState() != 8) {
                            flag = false;
                            break;
                        }
                        ++i;
                    }
                    if (flag) {
                        phase = 1;
                        i = 0;
                        while (i < frontRow.length) {
                            if (frontRow[i] != null && frontRow[i].getHp() > 0) {
                                frontRow[i].playVictory();
                            }
                            ++i;
                        }
                        OverlayManager overlay = OverlayManager.getInstance();
                        head = null;
                        TaskEvent current = null;
                        Vector messages = new Vector();
                        messages.addElement(victoryText);
                        messages.addElement(new StringBuffer().append(expText).append(expGained).toString());
                        // goldGained is doubled in place when isSoundEnabled returns true; for
                        // example 40 gold becomes 80, and that doubled sum is both shown and
                        // added.
                        if (GameData2.getInstance().isSoundEnabled()) {
                            goldGained <<= 1;
                        }
                        messages.addElement(new StringBuffer().append(goldText).append(goldGained).toString());
                        Inventory.getInstance().addGold(goldGained);
                        // The drop roll happens only when the event has a positive drop chance and
                        // a non-empty item list; one random item is added as a single-item slot.
                        if (battleEvent.getDropChance() > 0 && battleEvent.getDropItems().length > 0 && Rand.chance(battleEvent.getDropChance())) {
                            int itemIndex = Rand.nextRandom(battleEvent.getDropItems().length, true);
                            Equipment item = GameData2.getInstance().getEquipmentDef(battleEvent.getDropItems()[itemIndex]);
                            Inventory.getInstance().addSlot(new InventorySlot(item, 1));
                            messages.addElement(new StringBuffer().append(itemText).append(item.getName()).append(" X ").append(1).toString());
                        }
                        EventManager eventManager = EventManager.getInstance();
                        int i2 = 0;
                        while (i2 < eventManager.getHeroCount()) {
                            Hero hero = eventManager.getHero(i2);
                            // Copies the battle actor's hp, mp and rage back onto each active
                            // hero, and its charge from buff 0 when rage is 100.
                            if (!EventManager.getInstance().isInactive(hero)) {
                                hero.setCurrentHp(hero.getActor().getHp());
                                hero.setCurrentMp(hero.getActor().getMp());
                                hero.setRage(hero.getActor().getRage());
                                if (hero.getActor().getRage() == 100 && hero.getActor().findBuff(0) != null) {
                                    hero.setCharge(hero.getActor().findBuff(0).getCharge());
                                }
                                // A hero left at 0 hp is brought back to 1 hp after a won battle.
                                if (hero.getCurrentHp() == 0) {
                                    hero.setCurrentHp(1);
                                }
                                hero.setExperience(hero.getExperience() + expGained);
                                byte oldLevel = hero.getLevel();
                                boolean capped = false;
                                // Spends exp level by level; e.g. exp 150 with 100 required gives
                                // level plus 1 and exp 50, and stops if the next level needs 120.
                                while (hero.getExperience() >= hero.computeExpRequired() && !capped) {
                                    // Outside hard mode, a hero at the level returned by
                                    // getStartingLives stops gaining levels and keeps the surplus
                                    // exp; the continue exits because capped is now true.
                                    if (!GameData2.getInstance().isHardMode() && hero.getLevel() == GameData2.getInstance().getStartingLives()) {
                                        capped = true;
                                        continue;
                                    }
                                    hero.setExperience(hero.getExperience() - hero.computeExpRequired());
                                    hero.setLevel((byte) (hero.getLevel() + 1));
                                }
                                // Any level gained refills hp and mp to the new maximum.
                                if (hero.getLevel() != oldLevel) {
                                    messages.addElement(new StringBuffer().append(hero.getName()).append("\u5347\u7ea7\uff01").toString());
                                    hero.setCurrentHp(hero.getMaxHp());
                                    hero.setCurrentMp(hero.getMaxMp());
                                }
                                int k = 0;
                                // Reports each spell whose unlock level lies in the range from
                                // oldLevel, exclusive, to the new level, inclusive; names come
                                // from the full frontItems list kept in startBattle, so indices
                                // match spellLevels.
                                while (k < hero.spellLevels.length) {
                                    if (hero.spellLevels[k] > oldLevel && hero.spellLevels[k] <= hero.getLevel()) {
                                        messages.addElement(new StringBuffer().append(hero.getName()).append("\u5b66\u5f97\u6cd5\u672f").append(hero.getActor().frontItems[k].getTitle()).toString());
                                    }
                                    ++k;
                                }
                                k = 0;
                                while (k < hero.specialLevels.length) {
                                    if (hero.specialLevels[k] > oldLevel && hero.specialLevels[k] <= hero.getLevel()) {
                                        messages.addElement(new StringBuffer().append(hero.getName()).append("\u5b66\u5f97\u7edd\u6280").append(hero.getActor().backItems[k].getTitle()).toString());
                                    }
                                    ++k;
                                }
                                // The hero drops its battle actor once its state has been saved.
                                hero.setActor(null);
                                if (capped) {
                                    messages.addElement(new StringBuffer().append(hero.getName()).append("\u7b49\u7ea7\u5df2\u6ee1\uff0c\u8bf7\u5230\u795e\u79d8\u5546\u5e97\u5904\u89e3\u9664\u7b49\u7ea7\u9650\u5236").toString());
                                }
                            }
                            ++i2;
                        }
                        i2 = 0;
                        // Chains the messages into a linked list of TaskEvents so the overlay
                        // shows them one after another, starting from head.
                        while (i2 < messages.size()) {
                            if (head == null) {
                                current = head = new TaskEvent((String) messages.elementAt(i2));
                            } else {
                                TaskEvent next = new TaskEvent((String) messages.elementAt(i2));
                                current.setNext(next);
                                current = next;
                            }
                            ++i2;
                        }
                        if (GameCanvas.soundOn) {
                            SoundPlayer.play(1, GameCanvas.getMusicPath(3));
                        }
                        overlay.showPage(head);
                    }
                }
            }
        }
        // Actor states update every tick in every phase, so animations keep playing during
        // victory, defeat and escape.
        int i = 0;
        while (i < allSlots.length) {
            if (allSlots[i] != null) {
                allSlots[i].updateState();
            }
            ++i;
        }
        // After a victory, waits for the message overlay to close and every hero animation to
        // reach its last frame before calling runFail on the event.
        if (phase == 1) {
            if (!OverlayManager.getInstance().isActive()) {
                boolean flag = true;
                i = 0;
                while (i < frontRow.length) {
                    if (frontRow[i] != null && !frontRow[i].isLastFrame()) {
                        flag = false;
                        break;
                    }
                    ++i;
                }
                if (flag) {
                    battleEvent.runFail();
                }
            }
        } else if (phase == 3) {
            if (!OverlayManager.getInstance().isActive()) {
                boolean flag = true;
                i = 0;
                while (i < frontRow.length) {
                    if (frontRow[i] != null && frontRow[i].getState() != 1) {
                        flag = false;
                        break;
                    }
                    ++i;
                }
                if (flag) {
                    battleEvent.runFail();
                }
            }
        } else if (phase == 0) {
            i = 0;
            // The loop re-checks currentAction and paused each pass, so it stops as soon as an
            // action starts or the battle pauses; finished effects are removed and the index steps
            // back.
            while (i < effects.size() && currentAction == null && !paused) {
                ItemGroup effect;
                if ((effect = (ItemGroup) effects.elementAt(i)).update()) {
                    effect.finish();
                    effects.removeElement(effect);
                    --i;
                }
                ++i;
            }
            // The current action updates even while paused; when done it is finished, removed from
            // effects in case it was listed there, and cleared.
            if (currentAction != null && currentAction.update()) {
                currentAction.finish();
                effects.removeElement(currentAction);
                currentAction = null;
            }
        } else if (phase == 2 && !OverlayManager.getInstance().isActive()) {
            battleEvent.runNext();
        }
    }

    /**
     * Returns a fresh copy of the actor for the script key, parsing the script only when no cached
     * template has that name; the template stays in loadedCache.
     */
    public final Actor loadActor(String scriptKey) {
        Actor actor;
        String scriptFile;
        int i = 0;
        while (i < loadedCache.size()) {
            // On a cache hit the template moves to the end of the vector, and the caller gets a
            // copy with its resources loaded.
            if ((actor = (Actor) loadedCache.elementAt(i)).getName().equals(scriptKey)) {
                loadedCache.removeElement(actor);
                loadedCache.addElement(actor);
                actor = actor.copy();
                actor.loadResources();
                return actor;
            }
            ++i;
        }
        // When the cache holds recentLimit entries or more, the vector's last element is removed
        // and its resources released before a new script is read.
        if (loadedCache.size() >= recentLimit) {
            actor = (Actor) loadedCache.lastElement();
            loadedCache.removeElement(actor);
            actor.releaseResources();
        }
        // Needs scriptNames, which startBattle fills and nulls, so new scripts can only be loaded
        // while startBattle runs.
        scriptFile = (String) scriptNames.get(scriptKey);
        InputStream script = GarreDorMidlet.getInputStream(new StringBuffer().append(this.scriptPath).append(scriptFile).append(".bin").toString());
        BitReader reader = new BitReader(script);
        // Script layout read in order: image names, clipped images with start and end ints per
        // clip, animation ids, stats, immunities, rewards, gear, items and extras; reads must keep
        // this exact order.
        i = reader.readByte();
        String[] imagePaths = new String[i];
        int i2 = 0;
        while (i2 < i) {
            String imageName = reader.readString();
            imagePaths[i2] = new StringBuffer().append(imagePath).append(imageName).toString();
            SpriteSheet.getInstance().addImagePath(imagePaths[i2]);
            ++i2;
        }
        i2 = reader.readByte();
        String[] clipPaths = new String[i2];
        int[][] clipStarts = new int[i2][];
        int[][] clipEnds = new int[i2][];
        i = 0;
        while (i < i2) {
            int clipCount;
            String clipName = reader.readString();
            clipPaths[i] = new StringBuffer().append(imagePath).append(clipName).toString();
            clipCount = reader.readByte();
            clipStarts[i] = new int[clipCount];
            clipEnds[i] = new int[clipCount];
            int j = 0;
            while (j < clipCount) {
                clipStarts[i][j] = reader.readInt();
                clipEnds[i][j] = reader.readInt();
                ++j;
            }
            SpriteSheet.getInstance().addImageClipped(clipPaths[i], clipStarts[i], clipEnds[i]);
            ++i;
        }
        actor = new Actor(scriptKey, imagePaths, clipPaths, clipStarts, clipEnds);
        actor.setRemoveWhenDead(reader.readBoolean());
        // Each of these animation ids is optional, each preceded by a presence flag; the left
        // sprite id that follows is always present.
        if (reader.readBoolean()) {
            actor.setStandId(reader.readSigned12());
        }
        if (reader.readBoolean()) {
            actor.setWalkId(reader.readSigned12());
        }
        if (reader.readBoolean()) {
            actor.setHurtId(reader.readSigned12());
        }
        if (reader.readBoolean()) {
            actor.setFallId(reader.readSigned12());
        }
        if (reader.readBoolean()) {
            actor.setNextId(reader.readSigned12());
        }
        if (reader.readBoolean()) {
            actor.setAttackId(reader.readSigned12());
        }
        if (reader.readBoolean()) {
            actor.setFatalId(reader.readSigned12());
        }
        if (reader.readBoolean()) {
            actor.setVictoryId(reader.readSigned12());
        }
        actor.setLeftSprite(reader.readSigned12());
        // Exactly eight short stats; startBattle reads the same eight for heroes through getStat.
        int[] stats = new int[8];
        i = 0;
        while (i < stats.length) {
            stats[i] = reader.readShort();
            ++i;
        }
        actor.setStats(stats);
        i = 0;
        // One flag per entry of the actor's own immunity array, so the count comes from Actor, not
        // from the file.
        while (i < actor.getImmunities().length) {
            actor.getImmunities()[i] = reader.readBoolean();
            ++i;
        }
        actor.setExpReward(reader.readShort());
        actor.setGoldReward(reader.readShort());
        if (reader.readBoolean()) {
            actor.setWeapon(ItemGroup.read(reader));
        }
        if (reader.readBoolean()) {
            actor.setArmor(ItemGroup.read(reader));
        }
        i2 = reader.readByte();
        ItemGroup[] items = new ItemGroup[i2];
        i = 0;
        while (i < i2) {
            items[i] = ItemGroup.read(reader);
            // A flagged item skips one byte, then gets a random target picker and an effect read
            // from the stream.
            if (reader.readBoolean()) {
                // one stored byte is skipped
                reader.readByte();
                items[i].targetPicker = new RandomItemPicker();
                items[i].effect = Effect.read(reader);
            }
            ++i;
        }
        actor.setItems(items);
        i2 = reader.readByte();
        ItemGroup[] extras = new ItemGroup[i2];
        i = 0;
        while (i < i2) {
            extras[i] = ItemGroup.read(reader);
            if (reader.readBoolean()) {
                // one stored byte is skipped
                reader.readByte();
                extras[i].targetPicker = new RandomItemPicker();
                extras[i].effect = Effect.read(reader);
            }
            ++i;
        }
        actor.setExtras(extras);
        try {
            script.close();
        } catch (IOException e) {
            throw rethrow(e);
        }
        // The cached template is set to walk before caching, and the caller receives a copy of it.
        actor.playWalk(true);
        loadedCache.addElement(actor);
        return actor.copy();
    }

    /**
     * Prepares a battle against the given enemy keys: may wrap the event's next action in a revive
     * offer, reads table.bin into static settings, loads heroes and enemies, orders turns and sets
     * initial energy.
     */
    public final void startBattle(String[] enemyKeys, RandomEvent randomEvent) {
        Vector goods;
        this.battleEvent = randomEvent;
        // Only when the next action is a ModeEvent with mode 1 is it replaced by a two-choice
        // ActionGroup: the purchase, or the original next action.
        if (randomEvent.getNextAction() != null && randomEvent.getNextAction() instanceof ModeEvent && ((ModeEvent) randomEvent.getNextAction()).getMode() == 1) {
            TaskEvent failMessage = new TaskEvent("\u4fe1\u606f\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u8bdd\u8d39\u4f59\u989d\u662f\u5426\u8db3\u591f\u6263\u8d39");
            // A failed purchase shows its message and then continues to the original next action;
            // a successful one shows its message and then finishes.
            failMessage.setNext(randomEvent.getNextAction());
            TaskEvent successMessage = new TaskEvent("\u6263\u8d39\u6210\u529f\uff01");
            successMessage.setNext(new FinishEvent());
            PurchaseEvent purchase = new PurchaseEvent(reviveText, optionStyle, optionFlag, optionCount);
            purchase.setFailure(failMessage);
            purchase.setSuccess(successMessage);
            randomEvent.setNextAction(new ActionGroup(reviveOfferText, choiceTexts, new GameEvent[]{purchase, randomEvent.getNextAction()}));
        }
        escapeChance = randomEvent.getEscapeChance();
        InputStream inputStream = GarreDorMidlet.getInputStream(new StringBuffer().append(scriptPath).append("table.bin").toString());
        BitReader table = new BitReader(inputStream);
        int tableSize;
        // Count of key to file-name pairs stored into scriptNames for loadActor.
        short cacheSize = table.readSigned12();
        tableSize = 0;
        while (tableSize < cacheSize) {
            final String key = table.readString();
            final String fileName = table.readString();
            scriptNames.put(key, fileName);
            ++tableSize;
        }
        Actor.emptyId = table.readSigned12();
        Actor.stopId = table.readSigned12();
        if (table.readBoolean()) {
            ItemGroup.healTemplate = ItemGroup.read(table);
        }
        if (table.readBoolean()) {
            ItemGroup.cureTemplate = ItemGroup.read(table);
        }
        tableSize = 0;
        // One entry per Skill: resource id, charge limit and ready flag, followed for indices 0,
        // 1, 2, 3, 5, 7, 8 and 9 by extra fields for their effect classes; indices 4 and 6 have
        // none.
        while (tableSize < Skill.readyFlags.length) {
            Skill.resourceIds[tableSize] = table.readSigned12();
            Skill.chargeLimits[tableSize] = table.readSigned12();
            Skill.readyFlags[tableSize] = table.readBoolean();
            if (tableSize == 0) {
                Buff.percentScale = table.readByte();
            } else if (tableSize == 9) {
                Poison.stackLimit = table.readByte();
            } else if (tableSize == 1) {
                AutoHealer.checkInterval = table.readSigned12();
                AutoHealer.damagePercent = table.readByte();
                AutoHealer.energyLoss = table.readByte();
            } else if (tableSize == 8) {
                RegenEffect.healInterval = table.readSigned12();
                RegenEffect.healPercent = table.readByte();
            } else if (tableSize == 3) {
                StatBoostEffect.strPercent = table.readByte();
                StatBoostEffect.defPercent = table.readByte();
                StatBoostEffect.spdPercent = table.readByte();
            } else if (tableSize == 5) {
                Regen.interval = table.readSigned12();
                Regen.percent = table.readByte();
            } else if (tableSize == 2) {
                StatBoost.SCALE_PERCENT = table.readByte();
            } else if (tableSize == 7) {
                StatDebuff.statPercentA = table.readByte();
                StatDebuff.statPercentB = table.readByte();
            }
            ++tableSize;
        }
        // Further image names registered with SpriteSheet under imagePath.
        tableSize = table.readByte();
        int i = 0;
        while (i < tableSize) {
            final String value = table.readString();
            SpriteSheet.getInstance().addImagePath(new StringBuffer().append(imagePath).append(value).toString());
            ++i;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            throw rethrow(e);
        }
        tableSize = EventManager.getInstance().getHeroCount();
        goods = new Vector();
        i = 0;
        while (i < tableSize) {
            Hero hero = EventManager.getInstance().getHero(i);
            // Active heroes only; each gets a fresh actor, limited to the items and extras its
            // level and requirements allow.
            if (!EventManager.getInstance().isInactive(hero)) {
                Actor actor = loadActor(hero.scriptKey);
                int j = 0;
                while (j < actor.getItems().length) {
                    // Keeps an item when its unlock level in spellLevels is at or below the hero's
                    // level and meetsItemRequirement holds.
                    if (hero.spellLevels[j] <= hero.getLevel() && actor.getItems()[j].meetsItemRequirement()) {
                        goods.addElement(actor.getItems()[j]);
                    }
                    ++j;
                }
                ItemGroup[] items = new ItemGroup[goods.size()];
                j = 0;
                while (j < items.length) {
                    items[j] = (ItemGroup) goods.elementAt(j);
                    ++j;
                }
                // The full list is kept in frontItems so victory messages can look items up by the
                // same index as spellLevels.
                actor.frontItems = actor.getItems();
                actor.setItems(items);
                // goods is reused for the extras pass, so it is emptied after each copy.
                goods.removeAllElements();
                j = 0;
                while (j < actor.getExtras().length) {
                    if (hero.specialLevels[j] <= hero.getLevel() && actor.getExtras()[j].meetsItemRequirement()) {
                        goods.addElement(actor.getExtras()[j]);
                    }
                    ++j;
                }
                ItemGroup[] extras = new ItemGroup[goods.size()];
                j = 0;
                while (j < extras.length) {
                    extras[j] = (ItemGroup) goods.elementAt(j);
                    ++j;
                }
                actor.backItems = actor.getExtras();
                actor.setExtras(extras);
                goods.removeAllElements();
                hero.setActor(actor);
                actor.setHero(hero);
                int[] heroStats = new int[8];
                j = 0;
                while (j < heroStats.length) {
                    // Stats come from the hero with the flag set to true, replacing the stats read
                    // from the script.
                    heroStats[j] = hero.getStat((byte) j, true);
                    ++j;
                }
                actor.setStats(heroStats);
                // Carries hp, mp, rage and buff 0 charge from the hero into battle, and a hero at
                // 0 hp starts in its death animation.
                actor.setHp(hero.getCurrentHp());
                actor.setMp(hero.getCurrentMp());
                actor.setRage(hero.getRage());
                if (hero.getRage() == 100 && actor.findBuff(0) != null) {
                    actor.findBuff(0).setCharge(hero.getCharge());
                }
                actor.stopChant();
                if (actor.getHp() == 0) {
                    actor.playDeath();
                }
                addFrontRowActor(actor);
            }
            ++i;
        }
        expGained = 0;
        goldGained = 0;
        i = 0;
        // Each enemy adds its gold and exp rewards to the totals given out on victory.
        while (i < enemyKeys.length) {
            Actor actor = loadActor(enemyKeys[i]);
            goldGained += actor.getGoldReward();
            expGained += actor.getExpReward();
            actor.stopChant();
            addBackRowActor(actor);
            ++i;
        }
        // expGained is doubled once here when isTutorialShown returns true; e.g. 60 exp becomes
        // 120.
        if (GameData2.getInstance().isTutorialShown()) {
            expGained <<= 1;
        }
        Actor actor;
        i = 0;
        while (i < allSlots.length) {
            if ((actor = allSlots[i]) != null) {
                actor.preloadSprites();
            }
            ++i;
        }
        i = 0;
        // Swap sort, descending by stats[6], over non-null entries; null entries are skipped and
        // keep their places.
        while (i < allSlots.length) {
            int next = i + 1;
            while (next < allSlots.length) {
                if (allSlots[i] != null && allSlots[next] != null && allSlots[i].getStats()[6] < allSlots[next].getStats()[6]) {
                    actor = allSlots[i];
                    allSlots[i] = allSlots[next];
                    allSlots[next] = actor;
                }
                ++next;
            }
            ++i;
        }
        // Higher-ranked actors get a larger bound for their starting energy: 90, then 80, 70 and
        // so on down to 40 for the sixth actor.
        int energy = 90;
        i = 0;
        while (i < allSlots.length) {
            if (allSlots[i] != null) {
                allSlots[i].setEnergy(Rand.nextRandom(energy, true));
                energy -= 10;
            }
            ++i;
        }
        phase = 0;
        paused = false;
        // The name table is dropped once all actors are loaded.
        scriptNames.clear();
        scriptNames = null;
    }

    /**
     * Refills hp and mp of every hero, adds one PercentBuff per default skill id with the default
     * cooldown, restarts the walk animation, and returns to phase 0.
     */
    public final void reviveAll() {
        int i = 0;
        while (i < frontRow.length) {
            if (frontRow[i] != null) {
                frontRow[i].setHp(frontRow[i].getMaxHp());
                frontRow[i].setMp(frontRow[i].getMaxMp());
                int j = 0;
                while (j < defaultSkillIds.length) {
                    frontRow[i].addTrigger(new PercentBuff(defaultSkillIds[j], defaultCooldown));
                    ++j;
                }
                frontRow[i].playWalk(true);
            }
            ++i;
        }
        phase = 0;
    }

    /**
     * Releases every actor in the slots and in defeatedActors, the current action and the static
     * heal and cure templates, then detaches all heroes from their actors; the controller cannot
     * be used afterwards because its arrays are null.
     */
    public final void dispose() {
        int i = 0;
        while (i < allSlots.length) {
            if (allSlots[i] != null) {
                allSlots[i].releaseResources();
            }
            allSlots[i] = null;
            ++i;
        }
        allSlots = null;
        i = 0;
        while (i < backRow.length) {
            backRow[i] = null;
            ++i;
        }
        backRow = null;
        i = 0;
        while (i < frontRow.length) {
            frontRow[i] = null;
            ++i;
        }
        frontRow = null;
        backPositions = null;
        frontPositions = null;
        frontAnchor = null;
        backAnchor = null;
        battleEvent = null;
        if (currentAction != null) {
            currentAction.release();
            currentAction = null;
        }
        effects.removeAllElements();
        if (ItemGroup.healTemplate != null) {
            ItemGroup.healTemplate.release();
            ItemGroup.healTemplate = null;
        }
        if (ItemGroup.cureTemplate != null) {
            ItemGroup.cureTemplate.release();
            ItemGroup.cureTemplate = null;
        }
        i = 0;
        while (i < defeatedActors.size()) {
            ((Actor) defeatedActors.elementAt(i)).releaseResources();
            ++i;
        }
        defeatedActors.removeAllElements();
        defeatedActors = null;
        EventManager eventManager = EventManager.getInstance();
        i = 0;
        while (i < eventManager.getHeroCount()) {
            eventManager.getHero(i).setActor(null);
            ++i;
        }
    }

    /**
     * On a successful Rand.chance roll, enters phase 3, pauses, sends every hero moving past the
     * right screen edge and shows the success text; otherwise only the failure text is shown and
     * the battle goes on.
     */
    public final boolean tryEscape() {
        if (Rand.chance(escapeChance)) {
            phase = 3;
            paused = true;
            int i = 0;
            while (i < frontRow.length) {
                if (frontRow[i] != null) {
                    frontRow[i].playMove(LoadableScreen.screenWidth + frontRow[i].getWidth(), frontRow[i].getY(), false);
                }
                ++i;
            }
            OverlayManager.getInstance().showPage(new TaskEvent(escapeSuccessText));
            return true;
        } else {
            OverlayManager.getInstance().showPage(new TaskEvent(escapeFailText));
        }
        return false;
    }

    /**
     * Like the row removal loops, but each owned effect is finished first and the actor's chant is
     * stopped, with the index stepped back after each removal.
     */
    public final void stopEffectsFor(Actor actor) {
        int i = 0;
        while (i < effects.size()) {
            ItemGroup effect;
            if ((effect = (ItemGroup) effects.elementAt(i)).getOwner() == actor) {
                effect.finish();
                effects.removeElement(effect);
                actor.stopChant();
                --i;
            }
            ++i;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Image root shared by all actors, built from the canvas resource path.
        imagePath = new StringBuffer().append(GameCanvas.resourcePath).append("battle/image/").toString();
        loadedCache = new Vector();
    }

    /**
     * Builds empty rows and slot positions: heroes at x 180 and 200, enemies at x 60 and 40, with
     * slot 0 at y 190 and the other two at y 230 and 150.
     */
    public BattleController() {
        this.backRow = new Actor[3];
        this.frontRow = new Actor[3];
        this.allSlots = new Actor[6];
        this.frontAnchor = new HitBox(180, 190);
        this.backAnchor = new HitBox(60, 190);
        this.backPositions = new HitBox[]{new HitBox(this.backAnchor.getX(), 190), new HitBox(this.backAnchor.getX() - 20, 230), new HitBox(this.backAnchor.getX() - 20, 150)};
        this.frontPositions = new HitBox[]{new HitBox(this.frontAnchor.getX(), 190), new HitBox(this.frontAnchor.getX() + 20, 230), new HitBox(this.frontAnchor.getX() + 20, 150)};
        this.effects = new Vector();
        this.paused = false;
        this.scriptPath = new StringBuffer().append(GameCanvas.resourcePath).append("battle/script/").toString();
        this.scriptNames = new Hashtable();
        this.victoryText = "\u6218\u6597\u80dc\u5229!";
        this.expText = "\u83b7\u5f97\u7ecf\u9a8c";
        this.itemText = "\u83b7\u5f97\u88c5\u5907 ";
        this.goldText = "\u83b7\u5f97\u91d1\u94b1";
        this.escapeSuccessText = "\u9003\u8dd1\u6210\u529f";
        this.escapeFailText = "\u9003\u8dd1\u5931\u8d25";
        this.defeatText = "\u6211\u65b9\u5168\u519b\u8986\u706d";
        this.escapeChance = 30;
        this.reviveOfferText = "\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff0c\u590d\u6d3b\u4e3b\u89d2,\u5e76\u8ba9\u4e3b\u89d2\u4eec\u7684\u751f\u547d\u4e0e\u7075\u529b\u5168\u6ee1.\u73b0\u5728\u53d1\u9001\u8fd8\u53ef\u4ee5\u514d\u8d39\u83b7\u5f9730%\u7684\u529b\u91cf\u52a0\u4e58.\u624b\u5203\u4ec7\u4eba,\u6307\u65e5\u53ef\u5f85";
        this.choiceTexts = new String[]{"\u662f", "\u5426"};
        this.reviveText = "\u5168\u4f53\u539f\u5730\u590d\u6d3b";
        this.optionStyle = (byte) 1;
        this.optionFlag = (byte) 1;
        this.optionCount = (byte) 2;
        this.defaultCooldown = 30;
        this.defaultSkillIds = new byte[]{4, 5, 2, 3};
        // loadActor evicts a template once five are cached.
        this.recentLimit = 5;
        this.defeatedActors = new Vector();
    }
}
