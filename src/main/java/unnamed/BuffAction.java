/*
 * Adds the status effect of type statusType to the single target or to each entry of targets,
 * rolling chancePercent separately for each actor; copy() builds an equal action and isDone()
 * reports completion at once.
 */
package unnamed;

/**
 * 增益技能执行 (BuffAction)
 * 
 * 继承自 BattleAction(战斗行动)，实现向目标角色添加增益效果(Buff)的逻辑。
 * 
 * 执行流程：
 * 1. 检查目标是否存活
 * 2. 检查目标在该槽位的标志未被设置
 * 3. 按 chancePercent 概率判定是否成功
 * 4. 若已有 Buff → 重置充能；若无 → 创建新 Buff
 * 
 * isDone 恒为 true
 */
public final class BuffAction extends BattleAction {

	/** 增益 Buff 的类型索引 */
	private byte statusType;

	/** 成功概率 */
	private byte chancePercent;

	public BuffAction(final byte statusType, final byte chancePercent) {
		this.statusType = statusType;
		this.chancePercent = chancePercent;
	}

	public final BattleAction copy() {
		return new BuffAction(this.statusType, this.chancePercent);
	}

	public final void execute() {
		if (this.hasSingleTarget) {
			this.applyTo(this.singleTarget);
		} else {
			for (int i = 0; i < this.targets.length; ++i) {
				this.applyTo(this.targets[i]);
			}
		}
	}

	private void applyTo(final Actor actor) {
		// Null, dead and immune actors are skipped before the roll; a hit on an actor that already
		// has this effect resets that effect's charge instead of adding a second one.
		if (actor != null && actor.getHp() > 0 && !actor.getImmunities()[this.statusType]) {
			if (Rand.chance(this.chancePercent)) {
				final Skill existing = actor.findBuff(this.statusType);
				if (existing != null) {
					existing.resetCharge();
				} else {
					actor.addBuff(Skill.create(this.statusType, actor));
				}
			}
		}
	}

	public final boolean isDone() {
		return true;
	}
}
