/*
 * Base for per-direction sprite animations. The constructor fetches piece lists and delays for up
 * to four directions from the shared SpriteSheet, and draw paints the current frame for the
 * attached actor's direction and then advances it. Subclasses supply advance and copy, and
 * setActor must be called before draw or any frame query.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SpriteAnimation {
    private short[][] frames = new short[4][];
    private byte[][] frameDelays = new byte[4][];
    protected short[] frameIds;
    protected byte[] frameOffsets = new byte[4];
    private int frameIndex;
    private int tickCount;
    protected Npc actor;

    protected SpriteAnimation(short[] frameIds, byte[] offsets) {
        SpriteSheet sprites = SpriteSheet.getInstance();
        for (int i = 0; i < frameIds.length; ++i) {
            // A -1 id leaves that direction's frames null, so that direction must not be used with
            // draw or the frame queries.
            if (frameIds[i] == -1) continue;
            this.frames[i] = sprites.getPieceIds(frameIds[i]);
            this.frameDelays[i] = sprites.getPieceFlags(frameIds[i]);
        }
        this.frameIds = frameIds;
        this.frameOffsets = offsets;
        this.frameIndex = 0;
        this.tickCount = 0;
    }

    public abstract void advance();

    public abstract SpriteAnimation copy();

    public final void reset() {
        this.frameIndex = 0;
        this.tickCount = 0;
    }

    public final void setActor(Npc actor) {
        this.actor = actor;
    }

    public final void draw(Graphics g, int x, int y) {
        // Each frame stays for delay + 1 draws: with delay 2, tickCount goes 0, 1, 2 and the third
        // draw advances, wrapping to frame 0 after the last.
        SpriteSheet.getInstance().drawPieces(g, this.frames[this.actor.getDirection()][this.frameIndex], x, y, this.frameOffsets[this.actor.getDirection()]);
        if (this.tickCount < this.frameDelays[this.actor.getDirection()][this.frameIndex]) {
            ++this.tickCount;
            return;
        }
        this.tickCount = 0;
        this.frameIndex = ++this.frameIndex % this.frames[this.actor.getDirection()].length;
    }

    /**
     * These queries measure the current frame without advancing it.
     */
    public final int getFrameWidth() {
        return SpriteSheet.getInstance().width(this.frames[this.actor.getDirection()][this.frameIndex], this.frameOffsets[this.actor.getDirection()]);
    }

    public final int getFrameHeight() {
        return SpriteSheet.getInstance().height(this.frames[this.actor.getDirection()][this.frameIndex], this.frameOffsets[this.actor.getDirection()]);
    }

    public final int getFrameTop() {
        return SpriteSheet.getInstance().minY(this.frames[this.actor.getDirection()][this.frameIndex], this.frameOffsets[this.actor.getDirection()]);
    }

    public final int getFrameLeft() {
        return SpriteSheet.getInstance().minX(this.frames[this.actor.getDirection()][this.frameIndex], this.frameOffsets[this.actor.getDirection()]);
    }
}
