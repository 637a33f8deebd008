/*
 * Moves an actor on the tile grid. The tile position changes at once in step, while advance moves
 * the pixel position toward the new screen position by speed pixels per tick. When the pixels
 * arrive, advance either takes the next step along a path from PathFinder or, with no path, keeps
 * walking in the facing direction. During free walking it can also fire the current animation's
 * trigger when an NPC is close. At the end of a path the actor either joins a follow animation or
 * goes idle.
 */
package unnamed;

public final class WalkingMover extends SpriteAnimation
{
    /**
     * Pixels moved per tick on each axis: 4 normally, 6 after setFastSpeed.
     */
    private byte			   speed   = 4;
    private SpriteAnimation	   followTarget;
    private ListNode[]		   path;
    private int				   pathIndex;
    /**
     * Facing given to the actor when a follow path ends, just before followTarget is attached.
     */
    private byte			   followDirection;

    public WalkingMover(short[] spriteIds, byte[] frameDurations)
    {
        super(spriteIds, frameDurations);
    }

    public final void setFastSpeed()
    {
        speed = 6;
    }

    public final void setNormalSpeed()
    {
        speed = 4;
    }

    /**
     * Takes the first step right away; advance takes the rest, one each time the pixels reach the
     * tile.
     */
    public final void moveTo(int x, int y)
    {
        path = PathFinder.findPath(actor.getTileX(), actor.getTileY(), x, y);
        pathIndex = 0;
        advancePath();
    }

    public final void followTo(int x, int y, SpriteAnimation follow, byte direction)
    {
        followTarget = follow;
        followDirection = direction;
        path = PathFinder.findPath(actor.getTileX(), actor.getTileY(), x, y);
        pathIndex = 0;
        advancePath();
    }

    public final void tryStep(byte direction)
    {
        if (canStep(direction))
            step(direction);
    }

    // Directions: 0 = -x, 1 = +x, 2 = -y, 3 = +y
    private boolean advancePath()
    {
        // Moves along x before y, one tile per call. A node equal to the current tile gives no
        // step but still uses up that index and returns true.
        if (pathIndex < path.length)
        {
            if (path[pathIndex].getX() < actor.getTileX())
                step((byte)0);
            else if (path[pathIndex].getX() > actor.getTileX())
                step((byte)1);
            else if (path[pathIndex].getY() < actor.getTileY())
                step((byte)2);
            else if (path[pathIndex].getY() > actor.getTileY())
                step((byte)3);
            pathIndex++;
            return true;
        }
        return false;
    }

    /**
     * Refuses tiles outside the grid, tiles the renderer marks impassable, and tiles holding an
     * idle object, but that last rule applies only when the actor has no follow target.
     */
    public final boolean canStep(byte direction)
    {
        int ftx = actor.getTileX();
        int fty = actor.getTileY();
        if (direction == 0)
        {
            ftx -= 1;
        }
        else if (direction == 1)
        {
            ftx += 1;
        }
        else if (direction == 2)
        {
            fty -= 1;
        }
        else
            fty += 1;
        MapRenderer renderer = MapRenderer.getInstance();
        TileLayer map = renderer.getMap();
        // Tile bounds are twice the map layer's width and height.
        int maxTileX = map.getWidth() << 1;
        int maxTileY = map.getHeight() << 1;
        if (ftx >= 0 && ftx < maxTileX && fty >= 0 && fty < maxTileY && renderer.isPassable(ftx, fty))
        {
            Npc blockingObj = EventManager.getInstance().findObjectAt(actor, ftx, fty);
            if (blockingObj != null && blockingObj.isIdle() && actor.getFollowTarget() == null)
                return false;
            return true;
        }
        return false;
    }

    /**
     * Changes only tile coordinates; advance animates the pixels afterwards. The animation
     * restarts only when the facing changes, so walking straight keeps its frame cycle.
     */
    private void step(byte direction)
    {
        int ftx = actor.getTileX();
        int fty = actor.getTileY();
        if (direction == 0)
        {
            ftx -= 1;
        }
        else if (direction == 1)
        {
            ftx += 1;
        }
        else if (direction == 2)
        {
            fty -= 1;
        }
        else
            fty += 1;
        actor.setTileX(ftx);
        actor.setTileY(fty);
        if (actor.getDirection() != direction)
        {
            actor.setDirection(direction);
            reset();
        }
    }

    /**
     * Each axis moves toward the target without passing it. For example, pixel x 10, target 7 and
     * speed 4 give 6, which is below 7, so x becomes exactly 7.
     */
    public final void advance()
    {
        if (actor.getX() > actor.getScreenX())
        {
            if (actor.getX() - speed >= actor.getScreenX())
                actor.setX(actor.getX() - speed);
            else
                actor.setX(actor.getScreenX());
        }
        else if (actor.getX() < actor.getScreenX())
        {
            if (actor.getX() + speed <= actor.getScreenX())
                actor.setX(actor.getX() + speed);
            else
                actor.setX(actor.getScreenX());
        }
        if (actor.getY() > actor.getScreenY())
        {
            if (actor.getY() - speed >= actor.getScreenY())
                actor.setY(actor.getY() - speed);
            else
                actor.setY(actor.getScreenY());
        }
        else if (actor.getY() < actor.getScreenY())
        {
            if (actor.getY() + speed <= actor.getScreenY())
                actor.setY(actor.getY() + speed);
            else
                actor.setY(actor.getScreenY());
        }
        // Nothing else happens until both axes have arrived, so a new step is never taken
        // mid-tile.
        if (actor.getY() != actor.getScreenY() || actor.getX() != actor.getScreenX())
            return;
        if (path != null)
        {
            // When the path is used up, the actor either attaches followTarget with its stored
            // facing or goes idle; path and followTarget are cleared either way.
            if (!advancePath())
            {
                if (followTarget != null)
                {
                    actor.setDirection(followDirection);
                    actor.attachAnimation(followTarget);
                }
                else
                    actor.startIdle();
                path = null;
                followTarget = null;
                actor.updateFollow();
            }
        }
        else
        {
            actor.notifyListeners();

            EventManager eventManager;
            // Proximity triggers are skipped while the event manager already has a trigger
            // pending.
            if (!(eventManager = EventManager.getInstance()).isBusy())
            {
                if (actor.getCurrentAnimation() != null && actor.getCurrentAnimation().getTrigger() != null
                        && actor.getCurrentAnimation().getKind() == 1)
                {
                    // A trigger that needs music runs only when music is enabled; others always
                    // run.
                    if (((actor.getCurrentAnimation().isEncounterOnly() && GameData2.getInstance().isMusicEnabled())
                            || !actor.getCurrentAnimation().isEncounterOnly()))
                    {
                        Npc npc = eventManager.getHead();
                        while (npc != null)
                        {
                            // An NPC counts as close when it is within one tile on both axes,
                            // diagonals included. Only the first such NPC fires the trigger, and
                            // that NPC is then placed again at its own tile.
                            if (Math.abs(actor.getTileX() - npc.getTileX()) < 2
                                    && Math.abs(actor.getTileY() - npc.getTileY()) < 2)
                            {
                                actor.getCurrentAnimation().getTrigger().execute();
                                npc.placeAtTile(npc.getTileX(), npc.getTileY(), npc.getDirection());
                                break;
                            }
                            npc = npc.getNext();
                        }
                    }
                }
            }
            // Without a follow update the actor keeps walking in the facing direction until
            // canStep fails, then goes idle.
            if (!actor.updateFollow())
            {
                if (canStep(actor.getDirection()))
                {
                    step(actor.getDirection());
                    return;
                }
                actor.startIdle();
            }
        }
    }

    /**
     * The copy gets the same frame data but starts with no path or follow target, at normal speed.
     */
    public final SpriteAnimation copy()
    {
        return new WalkingMover(frameIds, frameOffsets);
    }
}
