package event;

import unnamed.GameData;
import unnamed.Npc;

// Delayed call (dispatch: 0 = npc animation, 1 = variable value, 2 = indexed variable value)
public final class DeferredCall {

    private int kind;
    private Npc target;
    private int amount;
    private String key;
    private int index;
    private int value;

    public DeferredCall(Npc npcTarget, int animId) {
        target = npcTarget;
        amount = animId;
        kind = 0;
    }

    public DeferredCall(String variableName, int newValue) {
        key = variableName;
        value = newValue;
        kind = 1;
    }

    public DeferredCall(String variableName, int idx, int newValue) {
        key = variableName;
        index = idx;
        value = newValue;
        kind = 2;
    }

    public final void dispatch() {
        if (kind == 0) {
            target.setAnimationIndex(amount);
        } else if (kind == 1) {
            GameData.getInstance().getOrCreate(key).setCurrentIndex(value);
        } else {
            GameData.getInstance().getOrCreate(key).setStateValue(index, value);
        }
    }
}
