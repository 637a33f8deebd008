/*
 * Holds one postponed state change and applies it when dispatch is called. The constructor used
 * sets the kind, and dispatch reads only the fields that constructor filled. Kinds 1 and 2 look up
 * the map record through getOrCreate at dispatch time, not at construction.
 */
package event;

import unnamed.GameData;
import unnamed.Npc;

// Delayed call (dispatch: 0 = object state, 1 = a map's entry script index, 2 = a map zone's state)
public final class DeferredCall {

    private int kind;
    private Npc target;
    private int stateIndex;
    private String mapName;
    private int index;
    private int value;

    public DeferredCall(Npc npcTarget, int animId) {
        target = npcTarget;
        stateIndex = animId;
        kind = 0;
    }

    public DeferredCall(String mapName, int newValue) {
        this.mapName = mapName;
        value = newValue;
        kind = 1;
    }

    public DeferredCall(String mapName, int idx, int newValue) {
        this.mapName = mapName;
        index = idx;
        value = newValue;
        kind = 2;
    }

    /**
     * Any kind other than 0 or 1 falls to the zone-state branch; only the three constructors set
     * kind.
     */
    public final void dispatch() {
        if (kind == 0) {
            target.setAnimationIndex(stateIndex);
        } else if (kind == 1) {
            GameData.getInstance().getOrCreate(mapName).setCurrentIndex(value);
        } else {
            GameData.getInstance().getOrCreate(mapName).setStateValue(index, value);
        }
    }
}
