/*
 * Battle action that makes its owner the current action and, when the owner is listed as an extra,
 * sets screen state 0.
 */
package unnamed;

public final class BackCommand extends BattleAction {

    public final void execute() {
        BattleController.getInstance().setCurrentAction(owner);
        if (owner.getOwner().containsExtra(owner)) {
            BattleScene.setScreenState((byte) 0);
        }
    }

    public final BattleAction copy() {
        return new BackCommand();
    }

    /**
     * Always done, so it completes in one step.
     */
    public final boolean isDone() {
        return true;
    }
}
