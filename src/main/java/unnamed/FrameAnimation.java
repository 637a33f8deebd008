/*
 * Plays a frame-by-frame sprite animation whose frame ids and per-frame durations come from the
 * SpriteSheet singleton for one type. Each paint call both draws the current frame at the set
 * position and advances the timing, so the animation speed depends on how often paint is called.
 * The size and offset getters describe the frame currently showing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameAnimation {
    
    private short[] frames;
    private byte[] frameDurations;
    
    private int frameTick;
    private int frameIndex;
    
    private int x;
    private int y;
    
    private int transform;
    
    public FrameAnimation(short type) {
        frames = SpriteSheet.getInstance().getPieceIds(type);
        frameDurations = SpriteSheet.getInstance().getPieceFlags(type);
        
        frameIndex = 0;
        frameTick = 0;
    }
    
    public final void paint(Graphics g) {
        if (transform == 0) {
            SpriteSheet.getInstance().drawPieces(g, frames[frameIndex], x, y, (byte) 0);
        } else {
            SpriteSheet.getInstance().drawPieces(g, frames[frameIndex], x, y, (byte) 4);
        }
        // A frame stays for duration+1 paints. With duration 2, tick goes 0→1→2, and the third
        // call resets it and moves on. The index wraps to 0 after the last frame.
        if (frameTick < frameDurations[frameIndex]) {
            frameTick++;
        } else {
            frameTick = 0;
            frameIndex = ++frameIndex % frames.length;
        }
    }
    
    public final void setTransform(int transform) {
        this.transform = transform;
    }
    
    public final void setX(int x) {
        this.x = x;
    }
    
    public final void setY(int y) {
        this.y = y;
    }
    
    /**
     * Measured with flag 0, whatever transform is set.
     */
    public final int getFrameWidth() {
        return SpriteSheet.getInstance().width(frames[frameIndex], (byte) 0);
    }
    
    public final int getFrameHeight() {
        return SpriteSheet.getInstance().height(frames[frameIndex], (byte) 0);
    }
    
    public final int getFrameOffsetX() {
        return SpriteSheet.getInstance().minX(frames[frameIndex], (byte) 0);
    }
    
    public final int getFrameOffsetY() {
        return SpriteSheet.getInstance().minY(frames[frameIndex], (byte) 0);
    }
}
