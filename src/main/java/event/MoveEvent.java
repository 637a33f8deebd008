/*
 * Plays a one-off animation at a tile position and registers itself as the pending event; isDone
 * reports whether the animation has ended, and finish clears that slot and runs the next event.
 */
package event;

import unnamed.Animation;
import unnamed.EventSlot;
import unnamed.MapRenderer;

public final class MoveEvent extends LinkedEvent
{

    private short spriteId;
    private int tileX;
    private int tileY;
    private byte transform;
    private Animation sprite;

    public MoveEvent(short id, int x, int y, byte transform)
    {
        spriteId = id;
        tileX = x;
        tileY = y;
        this.transform = transform;
    }

    public final void execute()
    {
        sprite = new Animation(spriteId, transform, false);
        // Positions use half-tile steps: with a tile width of 16 and tileX 3, x is 8 * 3 = 24.
        sprite.setX((MapRenderer.getInstance().getMap().getTileWidth() / 2) * tileX);
        sprite.setY((MapRenderer.getInstance().getMap().getTileHeight() / 2) * tileY);
        sprite.restart();
        EventSlot.getInstance().setPending(this);
    }

    public final void finish()
    {
        EventSlot.getInstance().clearPending();
        if (next != null)
            next.execute();
    }

    public final boolean isDone()
    {
        // Only valid after execute, which creates the sprite.
        return sprite.isFinished();
    }
}
