/*
 * Deals damage from the acting actor to singleTarget or to every non-null entry of targets,
 * depending on hasSingleTarget. computeDamage derives each hit from fixed-point attack and defense
 * scaling, applies the hit with onHit and returns it. In the percentage variant, execute then
 * returns part of the total to the actor as HP or MP. isDone waits until every hit actor, and the
 * actor too in the percentage variant, is no longer busy.
 */
package unnamed;

public final class DamageAction extends BattleAction {

    private boolean physical;
    private int amount;
    /**
     * True only when the four-argument constructor built the action.
     */
    private boolean usesPercent;
    private boolean damagesHp;
    private byte percent;

    /**
     * particetype picks HP (true) or MP (false) for the returned share; time is the percentage
     * returned.
     */
    public DamageAction(boolean physical, int baseDamage, boolean particetype, byte time) {
        this.physical = physical;
        this.amount = baseDamage;
        this.damagesHp = particetype;
        this.percent = time;
        this.usesPercent = true;
    }

    public DamageAction(boolean physical, int baseDamage) {
        this.physical = physical;
        this.amount = baseDamage;
        this.usesPercent = false;
    }

    /**
     * target, targets and owner are not passed on, so they must be set again on the copy before
     * execute.
     */
    public final BattleAction copy() {
        if (usesPercent) {
            return new DamageAction(physical, amount, damagesHp, percent);
        } else {
            return new DamageAction(physical, amount);
        }
    }

    public final void execute() {
        if (hasSingleTarget) {
            int skillObjIndex = computeDamage(singleTarget);
            if (usesPercent) {
                if (damagesHp) {
                    // Integer division truncates: 30 damage at 25 percent returns 750 / 100 = 7.
                    target.onHeal(skillObjIndex * percent / 100);
                } else {
                    target.onMpRestore(skillObjIndex * percent / 100);
                }
            }
        } else {
            int heal = 0;
            // Every target is hit here, and the return is figured from the summed damage. For
            // example, hits of 40 and 20 at 50 percent give back 30.
            for (int i = 0; i < targets.length; i++) {
                if (targets[i] != null) {
                    heal += computeDamage(targets[i]);
                }
            }
            if (usesPercent) {
                if (damagesHp) {
                    target.onHeal(heal * percent / 100);
                } else {
                    target.onMpRestore(heal * percent / 100);
                }
            }
        }
    }

    /**
     * The parameter shadows the target field: this.target is the attacker, while the parameter is
     * the defender. Null or dead defenders take no hit and add 0.
     */
    private int computeDamage(Actor target) {
        if (target == null || target.getHp() <= 0) {
            return 0;
        }
        int attackStat, defenseStat;
        if (physical) {
            // Physical attacks use stat indices 2 and 3; all others use 4 and 5.
            attackStat = this.target.getStats()[2];
            defenseStat = target.getStats()[3];//目标的物防
        } else {
            attackStat = this.target.getStats()[4];
            defenseStat = target.getStats()[5];
        }
        int baseDamage = FixedMath.multiply(FixedMath.toFixed(attackStat), GameData2.attackScale);
        baseDamage = FixedMath.multiply(baseDamage, FixedMath.toFixed(amount));
        int defenseFactor = FixedMath.multiply(FixedMath.toFixed(defenseStat), GameData2.defenseScale);
        // The defense factor is capped at 0.75, so defense removes at most three quarters of the
        // damage. A factor of 0.9 becomes 0.75 and leaves 25 percent; a factor of 0.5 leaves 50
        // percent.
        int minDefense = FixedMath.parseFixed("0.75");
        if (FixedMath.max(defenseFactor, minDefense) == defenseFactor) {
            defenseFactor = FixedMath.parseFixed("0.75");
        }
        defenseFactor = FixedMath.subtract(FixedMath.toFixed(1), defenseFactor);
        // Fixed-point result is rounded back to an integer before the zero clamp.
        int actualDamage = FixedMath.roundFixed(FixedMath.multiply(baseDamage, defenseFactor));
        if (actualDamage < 0) {
            actualDamage = 0;
        }
        // targets without the owner's buff take only the given percentage
        if (owner.hasDamageScale()) {
            if (target.findBuff(owner.getBuffId()) == null) {
                // For example, 80 damage with a damage percent of 50 becomes 40.
                actualDamage = (actualDamage * owner.getDamagePercent()) / 100;
            }
        }
        target.onHit(actualDamage);
        return actualDamage;
    }

    /**
     * The single-target path ignores the state-8 check used for groups.
     */
    public final boolean isDone() {
        if (hasSingleTarget) {
            if (usesPercent) {
                if (!target.isBusy() && !singleTarget.isBusy()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (!singleTarget.isBusy()) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            boolean groupDone = true;
            for (int i = 0; i < targets.length; i++) {
                if (targets[i] != null) {
                    // A target in state 8 still counts as unfinished until isLastFrame reports
                    // true.
                    if (targets[i].isBusy() || (targets[i].getState() == 8 && !targets[i].isLastFrame())) {
                        groupDone = false;
                        break;
                    }
                }
            }
            if (usesPercent) {
                if (!target.isBusy() && groupDone) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return groupDone;
            }
        }
    }
}
