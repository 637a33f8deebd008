/*
 * Sets battle energy to a fixed amount in a single step, since isDone always returns true; copy
 * builds a new action with the same two settings.
 */
package unnamed;

public final class ItemAction extends BattleAction {
	private byte amount;
	private boolean global;
	
	public ItemAction(boolean global, byte amount) {
		this.global = global;
		this.amount = amount;
	}
	
	public final BattleAction copy() {
		return new ItemAction(global, amount);
	}
	
	public final void execute() {
		// The non-global case stops the target's chant first and does not check HP.
		if(!global) {
			target.stopChant();
			target.setEnergy(amount);
		}
		else {
			if(hasSingleTarget) {
				if(!singleTarget.isChanting() && singleTarget.getHp() > 0)
					singleTarget.setEnergy(amount);
			}
			else {
				for(int i = 0; i < targets.length; i++) {
					if(targets[i] != null && !targets[i].isChanting() && targets[i].getHp() > 0)
						targets[i].setEnergy(amount);
				}
			}
		}
	}
	
	public final boolean isDone() {
		return true;
	}
}
