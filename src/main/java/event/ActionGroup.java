/*
 * Wraps a named menu whose labels are each paired with a follow-up event. Executing it hands
 * itself to the overlay manager to show an input prompt, and the chosen index later comes back
 * through runAction. The follow-up events are given directly or as indices that link resolves
 * against a shared node array.
 */
package event;

import unnamed.OverlayManager;

public final class ActionGroup extends GameEvent {

    private String name;
    private String[] labels;
    private GameEvent[] actions;
    private byte[] actionIndices;

    public ActionGroup(String label, String[] actionNames, GameEvent[] handlers) {
        name = label;
        labels = actionNames;
        actions = handlers;
    }

    public ActionGroup(String label, String[] actionNames, byte[] handlerIndices) {
        name = label;
        labels = actionNames;
        actionIndices = handlerIndices;
        actions = new GameEvent[actionIndices.length];
    }

    /**
     * Index -1 marks a label with no follow-up, so its slot stays null and choosing it only closes
     * the overlay.
     */
    protected final void link(GameEvent[] nodes) {
        for (int i = 0; i < actionIndices.length; i++) {
            if (actionIndices[i] != -1) {
                actions[i] = nodes[actionIndices[i]];
            }
        }
    }

    public final String getName() {
        return name;
    }

    public final String[] getLabels() {
        return labels;
    }

    public final void execute() {
        OverlayManager.getInstance().showInput(this);
    }

    /**
     * The overlay is cleared before the chosen event runs, so an event that opens its own overlay
     * is not wiped; selection must fall within actions.
     */
    public final void runAction(int selection) {
        OverlayManager.getInstance().clear();
        if (actions[selection] != null) {
            actions[selection].execute();
        }
    }
}
