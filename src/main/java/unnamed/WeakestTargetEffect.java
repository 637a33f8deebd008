package unnamed;

/**
 * A battle effect that bases its power on the HP-loss percentage of the
 * weakest actor in the back row.
 */
public final class WeakestTargetEffect extends Effect {
	private int divisor;
	private int multiplier;

	/**
	 * Constructs a weakest-target effect with HP-scaling parameters.
	 *
	 * @param kind The numeric type of the effect.
	 * @param divisor The divisor for the HP-loss percentage calculation.
	 * @param multiplier The multiplier applied to the final result.
	 */
	public WeakestTargetEffect(int kind, int divisor, int multiplier) {
		super(kind);
		this.divisor = divisor;
		this.multiplier = multiplier;
	}

	public final Effect copy() {
		return this;
	}

	/**
	 * Finds the back-row actor with the lowest current HP and calculates
	 * the power of this effect based on that target's HP-loss percentage.
	 * The result is the base kind plus (HP-loss percentage / divisor) * multiplier.
	 *
	 * @param target Unused.
	 * @return The calculated effect power, or {@code kind} if the divisor or multiplier is zero or the
	 *         back row is empty.
	 */
	public final int evaluate(Actor target) {
		Actor[] backRow = BattleController.getInstance().getBackRow();
		Actor lowest = null;

		for (int i = 0; i < backRow.length; ++i) {
			if (backRow[i] != null && (lowest == null || backRow[i].getHp() < lowest.getHp())) {
				lowest = backRow[i];
			}
		}

		if (this.divisor == 0 || this.multiplier == 0 || lowest == null) {
			return this.kind;
		}

		int hpLossPercent = (lowest.getMaxHp() - lowest.getHp()) * 100 / lowest.getMaxHp();
		int bonus = hpLossPercent / this.divisor * this.multiplier;
		return this.kind + bonus;
	}

	public final void update() {
	}
}
