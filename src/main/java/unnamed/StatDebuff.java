/*
 * Skill of kind 7 that lowers current stats 3 and 5 on begin and adds the same amounts back on end,
 * so each begin needs exactly one matching end. The amounts are fixed at construction from the
 * base stats, e.g. a base of 47 at 30% gives 47*30/100 = 14 after truncation.
 */
package unnamed;

public final class StatDebuff extends Skill {
	
	public static int statPercentA = 30;
	public static int statPercentB = 30;
	private int reduceA;
	private int reduceB;
	
	//lowers stats 3 and 5 by a percentage of their base values
	public StatDebuff(Actor owner) {
		super((byte) 7, owner);
		reduceA = this.owner.getBaseStats()[3] * statPercentA / 100;
		reduceB = this.owner.getBaseStats()[5] * statPercentB / 100;
	}
	
	public void begin() {
		owner.getStats()[3] -= reduceA;
		owner.getStats()[5] -= reduceB;
	}
	
	public void end() {
		owner.getStats()[3] += reduceA;
		owner.getStats()[5] += reduceB;
	}
}
