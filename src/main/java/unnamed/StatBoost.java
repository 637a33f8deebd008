package unnamed;

public final class StatBoost extends Skill {
	
	public static int SCALE_PERCENT = 30;
	
	// SCALE_PERCENT of the owner's base value in stat slot 7
	private int bonus = owner.getBaseStats()[7] * SCALE_PERCENT / 100;
	
	public StatBoost(Actor p) {
		super((byte) 2, p);
	}

	public final void begin() {
		owner.getStats()[7] += bonus;
	}
	
	public final void end() {
		owner.getStats()[7] -= bonus;
	}
}
