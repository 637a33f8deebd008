package unnamed;

/**
 * Checks if there is at least one free slot in the back row.
 */

public final class EmptySlotCondition extends Effect {

	public EmptySlotCondition(int power) {
		super(power);
	}

	public final Effect copy() {
		return this;
	}

	public final void update() {}

	public final int evaluate(Actor a) {
        boolean flag;
        Actor[] backRow;
        
        flag = false;
        backRow = BattleController.getInstance().getBackRow();

        for (int i = 0; i < backRow.length; i++) {
			if (backRow[i] == null) {
			    flag = true;
			    break;
			}
		}

		if (flag) {
			return this.kind;
		}

		return 0;
	}
}
