/*
 * Battle action that looks up its target by name when a name is set, removes that actor from the
 * back row, and reports done at once.
 */
package unnamed;

public final class ItemRef extends BattleAction {

	private String targetName;

	public ItemRef(String targetName) {
		this.targetName = targetName;
	}

	public final BattleAction copy() {
		return new ItemRef(this.targetName);
	}

	public final void execute() {
        if (this.targetName != null) {
			this.target = BattleController.getInstance().findActorByName(this.targetName);
		}

		BattleController.getInstance().removeBackRowActor(this.target);
	}

	public final boolean isDone() {
		return true;
	}
}
