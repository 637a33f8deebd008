/*
 * Sprite that cycles through frames of the shared SpriteSheet. Position comes from its fields,
 * while anchor, width and height come from the current frame. Every draw call counts as one
 * animation tick, so the speed follows the drawing rate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends Sprite
{
	private short frameIds[];
	private byte frameDelays[];
	private int frameTick = 0;
	private int frameIndex = 0;
	
	/**
	 * frameDelays is indexed by the same frameIndex as frameIds, so both arrays need the same
	 * length.
	 */
	AnimatedSprite(int x, int y, short frameIds[], byte frameDelays[])
	{
		super();
		this.x = x;
		this.y = y;
		this.frameIds = frameIds;
		this.frameDelays = frameDelays;
	}
	
	public AnimatedSprite()
	{
		super();
	}
	
	public int getX()
	{
		return x;
	}
	
	public void setX(int x)
	{
		this.x = x;
	}
	
	public int getY()
	{
		return y;
	}
	
	public void setY(int y)
	{
		this.y = y;
	}
	
	public int getAnchorX()
	{
		return SpriteSheet.getInstance().minX(frameIds[frameIndex], (byte) 0);
	}
	
	public int getAnchorY()
	{
		return SpriteSheet.getInstance().minY(frameIds[frameIndex], (byte) 0);
	}
	
	public int getWidth()
	{
		return SpriteSheet.getInstance().width(frameIds[frameIndex], (byte) 0);
	}
	
	public int getHeight()
	{
		return SpriteSheet.getInstance().height(frameIds[frameIndex], (byte) 0);
	}
	
	public void draw(Graphics g, int superX, int superY)
	{
		SpriteSheet.getInstance().drawPieces(g, frameIds[frameIndex], superX, superY, (byte) 0);
		//stay on the current frame for its delay, then advance and loop
		if (frameTick < frameDelays[frameIndex])
		{
			++frameTick;
		}
		else {
			// With a delay of 2, a frame is drawn three times (ticks 0, 1, 2) before the next one,
			// and the modulo wraps the last frame back to frame 0.
			++frameIndex;
			frameIndex %= frameIds.length;
			frameTick = 0;
		}
	}
}
