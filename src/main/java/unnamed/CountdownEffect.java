package unnamed;

/**
 * A battle status effect that lasts for a fixed number of updates
 * and then expires.
 */
public final class CountdownEffect extends Effect {
	private int remaining;
	private int total;

	/**
	 * Constructs a countdown effect.
	 *
	 * @param kind The numeric type of the effect.
	 * @param remaining The number of updates the effect persists.
	 */
	public CountdownEffect(int kind, int remaining) {
		super(kind);
		this.remaining = remaining;
		this.total = remaining;
	}

	public final Effect copy() {
		return new CountdownEffect(this.kind, this.total);
	}

	/**
	 * Returns this effect's value if there are updates remaining, or {@code 0}
	 * if it has expired.
	 *
	 * @return The effect value, or {@code 0} if expired.
	 */
	public final int evaluate(Actor target) {
		return this.remaining > 0 ? this.kind : 0;
	}

	/**
	 * Decrements the remaining count by one.
	 * The effect becomes ineffective once the count reaches zero.
	 */
	public final void update() {
		--this.remaining;
	}
}
