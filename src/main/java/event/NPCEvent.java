/*
 * Scripts one NPC action that may take several frames: the caller runs execute repeatedly until it
 * returns true. The constructor picks the mode: MOVE walks the NPC to a tile, STATE sets its
 * direction and animation at once, and STAGE makes it appear on or vanish from the map, optionally
 * while an effect animation plays. Progress is kept in started and finished, which reset clears so
 * the same event can run again.
 */
package event;

import unnamed.Animation;
import unnamed.EventManager;
import unnamed.MapRenderer;
import unnamed.Npc;
import unnamed.SpriteAnimation;
import unnamed.TileLayer;

public class NPCEvent
{

    public static final byte MOVE = 0;
    public static final byte STATE = 1;
    public static final byte STAGE = 2;
    private SpriteAnimation target;
    private SpriteAnimation extra;
    private Npc npc;
    private short tileX;
    private short tileY;
    private byte action;
    private byte mode;
    /**
     * True for events that place and add the NPC, false for those that remove it.
     */
    private boolean appear;
    private boolean started;
    /**
     * Optional effect animation for STAGE events; execute sets it to null when the effect ends, so
     * a reset event runs again without the effect.
     */
    private Animation sprite;
    private boolean finished;

    public NPCEvent(Npc n, short x, short y, SpriteAnimation s, byte a)
    {
        started = false;
        finished = false;
        npc = n;
        tileX = x;
        tileY = y;
        target = s;
        action = a;
        mode = MOVE;
    }

    public NPCEvent(Npc n, short x, short y, SpriteAnimation s, byte a, SpriteAnimation s2)
    {
        started = false;
        finished = false;
        npc = n;
        tileX = x;
        tileY = y;
        target = s;
        action = a;
        extra = s2;
        mode = MOVE;
    }

    public NPCEvent(Npc n, SpriteAnimation s, byte a)
    {
        started = false;
        finished = false;
        npc = n;
        target = s;
        action = a;
        mode = STATE;
    }

    public NPCEvent(Npc n, boolean hideNpc, short x, short y, SpriteAnimation s, byte a)
    {
        started = false;
        finished = false;
        npc = n;
        tileX = x;
        tileY = y;
        target = s;
        action = a;
        appear = true;
        mode = STAGE;
    }

    /**
     * Places the effect at the target tile in half-tile steps; a mirror value of 4 switches the
     * effect to its alternate style.
     */
    public NPCEvent(Npc n, short x, short y, SpriteAnimation s, byte a, short m, byte mirror)
    {
        started = false;
        finished = false;
        npc = n;
        tileX = x;
        tileY = y;
        target = s;
        action = a;
        appear = true;
        sprite = new Animation(m, false);
        TileLayer map = MapRenderer.getInstance().getMap();
        int xOffset = x * (map.getTileWidth() / 2);
        int yOffset = y * (map.getTileHeight() / 2);
        sprite.setX(xOffset);
        sprite.setY(yOffset);
        if (mirror == 4)
            sprite.setStyleAlt();
        mode = STAGE;
    }

    public NPCEvent(Npc n)
    {
        started = false;
        finished = false;
        npc = n;
        appear = false;
        mode = STAGE;
    }

    /**
     * The effect is placed at the NPC's tile as known now, and execute places it again at the
     * NPC's tile when it starts, since the NPC may have moved in between.
     */
    public NPCEvent(Npc n, short m, byte mirror)
    {
        started = false;
        finished = false;
        npc = n;
        appear = false;
        sprite = new Animation(m, false);
        TileLayer map = MapRenderer.getInstance().getMap();
        int xOffset = n.getTileX() * (map.getTileWidth() / 2);
        int yOffset = n.getTileY() * (map.getTileHeight() / 2);
        sprite.setX(xOffset);
        sprite.setY(yOffset);
        if (mirror == 4)
            sprite.setStyleAlt();
        mode = STAGE;
    }

    public void reset()
    {
        started = false;
        finished = false;
    }

    public boolean execute()
    {
        // Once finished, further calls change nothing and keep returning true.
        if (!finished)
            if (mode == MOVE)
            {
                if (!started)
                {
                    if (extra != null)
                        npc.moveToWithState(tileX, tileY, target, action, extra);
                    else
                        npc.moveTo((int) tileX, (int) tileY, target, action);
                    started = true;
                }
                else
                if (npc.getTileX() == tileX && npc.getTileY() == tileY && npc.getX() == npc.getScreenX() && npc.getY() == npc.getScreenY())
                    finished = true;
            }
            else
            if (mode == STATE)
            {
                // STATE needs no waiting and finishes on the first call.
                npc.setDirection(action);
                npc.attachAnimation(target);
                finished = true;
            } else
            if (sprite != null)
            {
                // The first call only shows the effect; later calls wait for it to end.
                if (!started)
                {
                    if (!appear)
                    {
                        sprite.setX(npc.getTileX() * (MapRenderer.getInstance().getMap().getTileWidth() / 2));
                        sprite.setY(npc.getTileY() * (MapRenderer.getInstance().getMap().getTileHeight() / 2));
                    }
                    MapRenderer.getInstance().addSprite(sprite);
                    started = true;
                } else
                if (sprite.isFinished())
                {
                    // The NPC is placed or removed only after the effect has played, and then the
                    // effect is taken off the map.
                    if (appear)
                    {
                        npc.placeAt(tileX, tileY, target, action);
                        EventManager.getInstance().addNpc(npc);
                    }
                    else
                        EventManager.getInstance().removeNpc(npc);
                    MapRenderer.getInstance().removeSprite(sprite);
                    finished = true;
                    sprite = null;
                }
            } else
            {
                // Without an effect, the NPC is placed and added or removed in the same call.
                npc.placeAt(tileX, tileY, target, action);
                if (appear)
                    EventManager.getInstance().addNpc(npc);
                else
                    EventManager.getInstance().removeNpc(npc);
                finished = true;
            }
        return finished;
    }
}
