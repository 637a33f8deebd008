package unnamed;

/**
 * Action 0 (行动): the user, or the actor named in the action, plays an animation once. With
 * trigger frames, each living target flinches with the hit animation when the user's animation
 * reaches one of them. Done when the user is back to walking.
 */
public final class ItemEffect extends BattleAction
{
    // If a name is given, the user is looked up by it on execute.
    private String actorName;

    private short animId;

    // false draws the animation mirrored
    private boolean unmirrored;

    private short hitAnim;

    // Frames of the user's animation on which the targets are hit; null for none.
    private byte[] triggerFrames;

    public ItemEffect(String actorName, short animId, short hitAnim, byte[] triggerFrames, boolean unmirrored)
    {
        this.actorName = actorName;
        this.animId = animId;
        this.hitAnim = hitAnim;
        this.triggerFrames = triggerFrames;
        this.unmirrored = unmirrored;
    }

    public ItemEffect(String actorName, short animId, boolean unmirrored)
    {
        this.actorName = actorName;
        this.animId = animId;
        this.unmirrored = unmirrored;
    }

    public final BattleAction copy()
    {
        if (triggerFrames != null)
        {
            return new ItemEffect(actorName, animId, hitAnim, triggerFrames, unmirrored);
        }
        return new ItemEffect(actorName, animId, unmirrored);
    }

    public final void execute()
    {
        if (actorName != null)
        {
            target = BattleController.getInstance().findActorByName(actorName);
        }
        target.playAnimation(animId, unmirrored);
    }

    public final boolean isDone()
    {
        if (target.getState() == 1)
        {
            return true;
        }
        if (triggerFrames != null && target.getFrameTick() == 0)
        {
            for (int i = 0; i < triggerFrames.length; i++)
            {
                if (target.getFrameIndex() == triggerFrames[i])
                {
                    if (hasSingleTarget)
                    {
                        if (singleTarget != null && singleTarget.getHp() > 0)
                        {
                            singleTarget.spawnPopup(hitAnim);
                        }
                    }
                    else
                    {
                        for (int j = 0; j < targets.length; j++)
                        {
                            if (targets[j] == null || targets[j].getHp() <= 0)
                            {
                                continue;
                            }
                            targets[j].spawnPopup(hitAnim);
                        }
                    }
                }
            }
        }
        return false;
    }
}
