/*
 * Runs a battle action in one of two modes. Restore mode heals HP, MP or both by fixed amounts or
 * by a percent of the maximum. Cleanse mode, on a random roll, removes the actor's buffs in the
 * slots flagged by a mask. The mode is set by whichever configure method ran last, and copy builds
 * a new instance in the same mode. isDone reports completion once no target is busy.
 */
package unnamed;

public final class StatModifier extends BattleAction {

    private int chancePercent;
    private int primaryAmount;
    private int secondaryAmount;
    private boolean[] slotMask;
    private boolean isPercent;
    private boolean isBuff;
    private boolean alwaysApply;

    public StatModifier(boolean forceApply, boolean percentBased, int hpAmount, int mpAmount) {
        configurePercent(forceApply, percentBased, hpAmount, mpAmount);
    }

    public StatModifier(int chancePercent, boolean[] targetSlots) {
        configureSkills(chancePercent, targetSlots);
    }

    public final BattleAction copy() {
        // The copy receives the same slotMask array reference, so both share it.
        if (isBuff) {
            return new StatModifier(alwaysApply, isPercent, primaryAmount, secondaryAmount);
        } else {
            return new StatModifier(chancePercent, slotMask);
        }
    }

    public final void configurePercent(boolean forceApply, boolean percentBased, int hpAmount, int mpAmount) {
        isPercent = percentBased;
        primaryAmount = hpAmount;
        secondaryAmount = mpAmount;
        alwaysApply = forceApply;
        isBuff = true;
    }

    public final void configureSkills(int chancePercent, boolean[] targetSlots) {
        this.chancePercent = chancePercent;
        isBuff = false;
        slotMask = targetSlots;
    }

    public final void execute() {
        if (hasSingleTarget) {
            applyTo(singleTarget);
        } else {
            for (int i = 0; i < targets.length; i++) {
                if (targets[i] != null) {
                    applyTo(targets[i]);
                }
            }
        }
    }

    private void applyTo(Actor actor) {
        if (isBuff) {
            // Actors at 0 HP or below are skipped unless alwaysApply is set.
            if (!alwaysApply && actor.getHp() <= 0) {
                return;
            }
            if (isPercent) {
                if (primaryAmount > 0 && secondaryAmount > 0) {
                    // Percent amounts are taken of the maximum with integer division: 25 percent
                    // of 130 max HP gives 130*25/100 = 32.
                    actor.onHealBoth(actor.getMaxHp() * primaryAmount / 100,
                            actor.getMaxMp() * secondaryAmount / 100);
                } else if (primaryAmount > 0) {
                    actor.onHeal(actor.getMaxHp() * primaryAmount / 100);
                } else if (secondaryAmount > 0) {
                    actor.onMpRestore(actor.getMaxMp() * secondaryAmount / 100);
                }
            } else if (primaryAmount > 0 && secondaryAmount > 0) {
                actor.onHealBoth(primaryAmount, secondaryAmount);
            } else if (primaryAmount > 0) {
                actor.onHeal(primaryAmount);
            } else if (secondaryAmount > 0) {
                actor.onMpRestore(secondaryAmount);
            }
        } else {
            // One roll per actor decides whether every flagged slot is cleared.
            if (Rand.chance(chancePercent)) {
                for (int i = 0; i < slotMask.length; i++) {
                    if (slotMask[i]) {
                        // The mask index is used as the slot number; slots with no buff are
                        // skipped.
                        Skill buff = actor.findBuff(i);
                        if (buff != null) {
                            actor.removeBuff(buff);
                        }
                    }
                }
            }
        }
    }

    public final boolean isDone() {
        if (hasSingleTarget) {
            return !singleTarget.isBusy();
        }
        // Null targets are skipped, matching execute.
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] != null && targets[i].isBusy()) {
                return false;
            }
        }
        return true;
    }
}
