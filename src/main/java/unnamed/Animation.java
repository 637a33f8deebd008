/*
 * Plays a frame sequence from the sprite sheet, where one piece id yields parallel arrays of frame
 * piece ids and per-frame delays. restart rewinds playback and registers the animation with the
 * map renderer. After that, each draw call renders the current frame and then advances the timing,
 * so the drawing rate sets the playback speed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Animation extends Sprite {

    /**
     * Indexed together with frameDelays by frameIndex, so both arrays must have the same length.
     */
    private short[] frames;
    private byte[] frameDelays;
    private short frameIndex;
    private short frameTick;
    private boolean loop;
    /**
     * Transform passed to every sprite-sheet size, anchor and draw call for the current frame.
     */
    private byte style;

    public Animation(short pieceId, boolean looping) {
        frames = SpriteSheet.getInstance().getPieceIds(pieceId);
        frameDelays = SpriteSheet.getInstance().getPieceFlags(pieceId);
        loop = looping;
        style = 0;
    }

    public Animation(short pieceId, byte transform, boolean dummy) {
        frames = SpriteSheet.getInstance().getPieceIds(pieceId);
        frameDelays = SpriteSheet.getInstance().getPieceFlags(pieceId);
        loop = false;
        style = transform;
    }

    public final void setStyleAlt() {
        style = 4;
    }

    public final void restart() {
        frameIndex = 0;
        frameTick = 0;
        MapRenderer.getInstance().addSprite(this);
    }

    /**
     * True during the final draw of the last frame, just before draw rewinds or removes it; with a
     * single frame of delay 0 it is true right after restart.
     */
    public final boolean isFinished() {
        return frameIndex == frames.length - 1 && frameTick == frameDelays[frameIndex];
    }

    public final int getWidth() {
        return SpriteSheet.getInstance().width(frames[frameIndex], style);
    }

    public final int getHeight() {
        return SpriteSheet.getInstance().height(frames[frameIndex], style);
    }

    public final int getAnchorX() {
        return SpriteSheet.getInstance().minX(frames[frameIndex], style);
    }

    public final int getAnchorY() {
        return SpriteSheet.getInstance().minY(frames[frameIndex], style);
    }

    /**
     * Each frame is drawn delay+1 times: with delay 2 the tick goes 0, 1, 2 and the third draw
     * advances. Past the last frame, a looping animation rewinds and any other removes itself from
     * the renderer, which stops further draws.
     */
    public final void draw(Graphics g, int x, int y) {
        SpriteSheet.getInstance().drawPieces(g, frames[frameIndex], x, y, style);
        if (frameTick < frameDelays[frameIndex]) {
            frameTick++;
            return;
        }
        if (frameIndex < frames.length - 1) {
            frameTick = 0;
            frameIndex++;
            return;
        }
        if (loop) {
            frameIndex = 0;
            frameTick = 0;
        } else {
            MapRenderer.getInstance().removeSprite(this);
        }
    }

    public final int getFrameIndex() {
        return frameIndex;
    }

    public final int getTick() {
        return frameTick;
    }
}
