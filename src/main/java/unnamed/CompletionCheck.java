package unnamed;

/**
 * Starts the owner's defend animation and is done once the owner's state is 1.
 */

public final class CompletionCheck extends BattleAction {
    private Actor owner2;

	public CompletionCheck(Actor owner) {
		this.owner2 = owner;
	}

	public final BattleAction copy() {
		return new CompletionCheck(this.owner2);
	}

	public final void execute() {
		this.owner2.copy().playDefend();
	}

	public final boolean isDone() {
		if (this.owner2.getState() == 1) {
			return true;
		}

		return false;
	}
}
