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
		if(!global) {
			target.stopRage();
			target.setEnergy(amount);
		}
		else {
			if(hasSingleTarget) {
				if(!singleTarget.isRaging() && singleTarget.getHp() > 0)
					singleTarget.setEnergy(amount);
			}
			else {
				for(int i = 0; i < targets.length; i++) {
					if(targets[i] != null && !targets[i].isRaging() && targets[i].getHp() > 0)
						targets[i].setEnergy(amount);
				}
			}
		}
	}
	
	public final boolean isDone() {
		return true;
	}
}
