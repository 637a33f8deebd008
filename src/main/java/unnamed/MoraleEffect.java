/*
 * Skill of kind 4 that lowers its owner's speed percent to 80 when it begins and sets it to 100
 * when it ends; it never reports being fully charged.
 */
package unnamed;

public final class MoraleEffect extends Skill {
	
	private boolean active;
	
	public MoraleEffect(Actor owner) {
		super((byte) 4, owner);
		active = false;
	}
	
	public void begin() {
		owner.setSpeedPercent(80);
	}
	
	public void end() {
		owner.setSpeedPercent(100);
	}
	
	public boolean isFullyCharged() {
		return false;
	}
}
