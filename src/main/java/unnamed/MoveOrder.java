/*
 * Stores one movement command for its Npc and applies it when advance is called. Each setter
 * records a target animation and its arguments, picks the kind of command through state and marks
 * the order pending. advance or resetTarget then clears pending. Kind 0 only switches the owner's
 * currentDrawable, kind 1 steps in a direction, and kind 2 walks to a position, optionally following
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

    public final void attach(SpriteAnimation target) {
        this.target = target;
        this.state = 0;
        this.pending = true;
    }

    public final void setState(SpriteAnimation target, byte mode) {
        this.target = target;
        this.mode = mode;
        this.state = 1;
        this.pending = true;
    }

    public final void moveTo(SpriteAnimation target, int x, int y, SpriteAnimation secondTarget, byte mode) {
        this.target = target;
        this.targetX = x;
        this.targetY = y;
        this.secondTarget = secondTarget;
        this.mode = mode;
        this.state = 2;
        this.pending = true;
    }

    public final void advance() {
        if (this.state == 0) {
            // currentDrawable is reset only when it changes, so repeating the same order does not
            // restart the animation.
            if (this.owner.currentDrawable != this.target) {
                this.owner.currentDrawable = this.target;
                this.owner.currentDrawable.reset();
            }
        } else if (this.state == 1) {
            // canStep is asked of the new target. If the step is allowed, the owner switches to
            // the target and steps; if it already follows it, it steps again only when its facing
            // differs from mode. Otherwise the owner just turns to mode, and its current
            // drawable is reset.
            if (((WalkingMover) this.target).canStep(this.mode)) {
                if (this.owner.currentDrawable != this.target) {
                    this.owner.currentDrawable = this.target;
                    this.owner.currentDrawable.reset();
                    ((WalkingMover) this.owner.currentDrawable).tryStep(this.mode);
                } else if (this.owner.direction != this.mode) {
                    this.owner.currentDrawable.reset();
                    ((WalkingMover) this.owner.currentDrawable).tryStep(this.mode);
                }
            } else if (this.owner.direction != this.mode) {
                this.owner.direction = this.mode;
                this.owner.currentDrawable.reset();
            }
        } else if (this.state == 2) {
            if (this.owner.currentDrawable != this.target) {
                this.owner.currentDrawable = this.target;
                this.owner.currentDrawable.reset();
            }

            // With a second animation, the owner follows it toward the position using mode;
            // without one, it moves straight to the position.
            if (this.secondTarget != null) {
                ((WalkingMover) this.owner.currentDrawable).followTo(this.targetX, this.targetY, this.secondTarget,
                        this.mode);
            } else {
                ((WalkingMover) this.owner.currentDrawable).moveTo(this.targetX, this.targetY);
            }
        }

        // pending is cleared for every state, including unknown ones, so each order runs once.
        this.pending = false;
    }

    public final void resetTarget() {
        this.pending = false;
    }

    static boolean isMoving(MoveOrder order) {
        return order.pending;
    }
}
