/*
 * Rates an action for weighted random choice: the base rating, plus the bonus when the presence of
 * the effect type on any front-row unit equals requireMatch. For example, with rating 10, bonus 5
 * and requireMatch false, if no front-row unit has the buff the result is 15. copy returns this
 * same instance.
 */
package unnamed;

public final class ConditionalEffect extends Effect {
	
	private boolean requireMatch;
	private byte effectType;
	private int bonus;
	
	public ConditionalEffect(int rating, boolean requireMatch, byte effectType, int bonus)
	{
		super(rating);
		this.requireMatch = requireMatch;
		this.effectType = effectType;
		this.bonus = bonus;
	}
	
	public Effect copy() {
		return this;
	}
	
	//the bonus is added when the presence of the effect type on the front row matches requireMatch
	public int evaluate(Actor user) {
		boolean match = false;
		Actor[] slots = BattleController.getInstance().getFrontRow();
		for (int i = 0; i < slots.length; ++i) {
			if (slots[i] != null) {
				if (slots[i].findBuff(effectType) != null) {
					match = true;
					break;
				}
			}
		}
		
		if (requireMatch == match) return kind + bonus;
		return kind;
	}
	
	public void update() {
	}
}
