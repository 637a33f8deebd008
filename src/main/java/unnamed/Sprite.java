package unnamed;

import javax.microedition.lcdui.Graphics;

/**
   Something MapRenderer can place on the map: a pixel position, a depth that
   orders sprites standing on the same row, and the size, anchor and drawing
   that each kind of sprite gives.
*/
public abstract class Sprite
{
    protected int x;
    protected int y;
    private int depth;

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public final void setDepth(int depth)
    {
        this.depth = depth;
    }

    /**
       The depth; among sprites on the same row the lower one is drawn first.
    */
    public final int getDepth()
    {
        return depth;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getAnchorX();

    public abstract int getAnchorY();

    public abstract void draw(Graphics g, int x, int y);
}
