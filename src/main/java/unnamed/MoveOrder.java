/*
 * Stores one movement command for its Npc and applies it when execute is called. Each setter
 * records a target animation and its arguments, picks the kind of command through state and marks
 * the order pending. execute or cancel then clears pending. Kind 0 only switches the owner's
 * followTarget, kind 1 steps in a direction, and kind 2 walks to a position, optionally following
 * a second animation. Each setter overwrites the previous command, so only the latest one counts.
 */
package unnamed;

final class MoveOrder {
    private final Npc owner;
    private SpriteAnimation target;
    private SpriteAnimation secondTarget;
    private byte mode;
    private int targetX;
    private int targetY;
    private byte state;
    private boolean pending;

    MoveOrder(Npc owner) {
        this.owner = owner;
    }

    public final void setTarget(SpriteAnimation target) {
        this.target = target;
        this.state = 0;
        this.pending = true;
    }

    public final void setTargetWithMode(SpriteAnimation target, byte mode) {
        this.target = target;
        this.mode = mode;
        this.state = 1;
        this.pending = true;
    }

    public final void setMoveTarget(SpriteAnimation target, int x, int y, SpriteAnimation secondTarget, byte mode) {
        this.target = target;
        this.targetX = x;
        this.targetY = y;
        this.secondTarget = secondTarget;
        this.mode = mode;
        this.state = 2;
        this.pending = true;
    }

    public final void execute() {
        if (this.state == 0) {
            // followTarget is reset only when it changes, so repeating the same order does not
            // restart the animation.
            if (this.owner.followTarget != this.target) {
                this.owner.followTarget = this.target;
                this.owner.followTarget.reset();
            }
        } else if (this.state == 1) {
            // canStep is asked of the new target. If the step is allowed, the owner switches to
            // the target and steps; if it already follows it, it steps again only when its facing
            // differs from mode. Otherwise the owner just turns to mode, and its current
            // followTarget is reset.
            if (((WalkingMover) this.target).canStep(this.mode)) {
                if (this.owner.followTarget != this.target) {
                    this.owner.followTarget = this.target;
                    this.owner.followTarget.reset();
                    ((WalkingMover) this.owner.followTarget).tryStep(this.mode);
                } else if (this.owner.direction != this.mode) {
                    this.owner.followTarget.reset();
                    ((WalkingMover) this.owner.followTarget).tryStep(this.mode);
                }
            } else if (this.owner.direction != this.mode) {
                this.owner.direction = this.mode;
                this.owner.followTarget.reset();
            }
        } else if (this.state == 2) {
            if (this.owner.followTarget != this.target) {
                this.owner.followTarget = this.target;
                this.owner.followTarget.reset();
            }

            // With a second animation, the owner follows it toward the position using mode;
            // without one, it moves straight to the position.
            if (this.secondTarget != null) {
                ((WalkingMover) this.owner.followTarget).followTo(this.targetX, this.targetY, this.secondTarget,
                        this.mode);
            } else {
                ((WalkingMover) this.owner.followTarget).moveTo(this.targetX, this.targetY);
            }
        }

        // pending is cleared for every state, including unknown ones, so each order runs once.
        this.pending = false;
    }

    public final void cancel() {
        this.pending = false;
    }

    static boolean isPending(MoveOrder order) {
        return order.pending;
    }
}
