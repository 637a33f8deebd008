/*
 * One shared instance, created when the class loads, holds four ints that start at zero and change
 * only through the setters. Every reader sees the last value written. For example,
 * BattleScene.load sets the position back to 0, 0 before each battle.
 */
package unnamed;

/*
 * The view over the map: its size and the position of its top-left corner in map pixels.
 */
public final class Settings
{
    private static Settings instance = new Settings();
    private int viewWidth;
    private int viewHeight;
    private int viewX;
    private int viewY;

    public static Settings getInstance()
    {
        return instance;
    }

    public final int getViewWidth()
    {
        return viewWidth;
    }

    public final void setViewWidth(int viewWidth)
    {
        this.viewWidth = viewWidth;
    }

    public final int getViewHeight()
    {
        return viewHeight;
    }

    public final void setViewHeight(int viewHeight)
    {
        this.viewHeight = viewHeight;
    }

    public final int getViewX()
    {
        return viewX;
    }

    public final void setViewX(int viewX)
    {
        this.viewX = viewX;
    }

    public final int getViewY()
    {
        return viewY;
    }

    public final void setViewY(int viewY)
    {
        this.viewY = viewY;
    }
}
