/*
 * Describes a rectangular map area that holds a list of events and a current index into that list.
 * getAction returns the event at that index, so changing the index swaps which event the zone
 * triggers. Its position is copied into the sprite's x and y with a top-left anchor, and draw
 * outlines the rectangle in red.
 */
package unnamed;

import event.GameEvent;
import javax.microedition.lcdui.Graphics;

public final class MapZone extends Sprite {

    private short left;
    private short top;
    private int actionIndex;
    private short width;
    private short height;
    private GameEvent[] actions;

    public MapZone(short xStart, short yStart, short w, short h, GameEvent[] actionList) {
        left = xStart;
        top = yStart;
        width = w;
        height = h;
        actions = actionList;
        x = xStart;
        y = yStart;
    }

    /**
     * An empty list gives null; otherwise actionIndex must lie within the list.
     */
    public final GameEvent getAction() {
        if (actions.length > 0) {
            return actions[actionIndex];
        }
        return null;
    }

    public final void setActionIndex(int idx) {
        actionIndex = idx;
    }

    public final int getActionIndex() {
        return actionIndex;
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    public final short getLeft() {
        return left;
    }

    public final short getTop() {
        return top;
    }

    public final int getAnchorX() {
        return 0;
    }

    public final int getAnchorY() {
        return 0;
    }

    public final void draw(Graphics g, int x, int y) {
        // The clip is limited to the zone. The rectangle is one pixel smaller than width and
        // height because drawRect covers width + 1 by height + 1 pixels.
        g.setClip(x, y, width, height);
        g.setColor(255, 0, 0);
        g.drawRect(x, y, width - 1, height - 1);
    }
}
