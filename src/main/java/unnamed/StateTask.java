/*
 * Skill of type 10 that holds the owner's energy fixed: begin stops chanting and records the
 * energy, tickCharge writes it back after each superclass tick, and end restores it.
 */
package unnamed;

public final class StateTask extends Skill {
	private int pendingValue;
	private ItemGroup cachedItem;

	public StateTask(Actor actor) {
		super((byte)10, actor);
	}

	public final void begin() {
		if (this.owner.isChanting()) {
			BattleController.getInstance().stopEffectsFor(this.owner);
		}

		this.pendingValue = this.owner.getEnergy();
		// Full energy is held at 99, and the effect found for the owner is re-added with energy
		// 100 in end.
		if (this.pendingValue == 100) {
			this.cachedItem = BattleController.getInstance().findEffectFor(this.owner);
			this.pendingValue = 99;
		}

	}

	public final void end() {
		if (this.cachedItem != null) {
			this.owner.setEnergy(100);
			BattleController.getInstance().addEffect(this.cachedItem);
		}

	}

	public final void tickCharge() {
		super.tickCharge();
		this.owner.setEnergy(this.pendingValue);
	}
}
