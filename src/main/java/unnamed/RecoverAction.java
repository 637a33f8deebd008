/*
 * Skill of kind 6: begin stops a chanting owner's effects and records the owner's energy, lowering
 * 100 to 99; each charge tick then resets the energy to that value, and update removes the skill
 * from the owner's buffs.
 */
package unnamed;

public final class RecoverAction extends Skill {
	
	private int cachedValue;
	
	public RecoverAction(Actor owner) {
		
		super((byte) 6, owner);
	}
	
	public final void begin() {
		
		if (owner.isChanting()) {
			
			BattleController.getInstance().stopEffectsFor(owner);
		}
				
		cachedValue = owner.getEnergy();
		
		if (cachedValue == 100) {
			
			cachedValue = 99;
		}
	}
	
	public final void tickCharge() {
		
		super.tickCharge();
		
		owner.setEnergy(cachedValue);
	}
	
	public final void update() {
		
		owner.removeBuff(this);
	}
}
