package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * Description strip at the bottom of a screen or popup: a frame that shows text wrapped to its inner
 * width in the small font. When the lines do not fit and auto-scroll is on, each paint moves them up
 * one pixel; at the last line it waits, then starts again from the first.
 */
public final class ScrollingText extends FrameWidget
{
    private static final int PAUSE = 25;
    private Font font = LoadableScreen.smallFont;
    private boolean autoScroll;
    private String[] lines;
    private int offset;
    private int delay;

    public ScrollingText(boolean autoScroll)
    {
        super(3, 0, 1);
        this.autoScroll = autoScroll;
    }

    public final String[] wrapText(String text)
    {
        return TextWrapper.wrapText(text, getInnerWidth(), font);
    }

    public final void setWrappedText(String text)
    {
        if (text == null)
            setLines(null);
        else
            setLines(wrapText(text));
    }

    public final void setLines(String[] lines)
    {
        this.lines = lines;
        offset = 0;
        delay = PAUSE;
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
        if (lines == null)
            return;
        g.setClip(getInnerX(), getInnerY(), getInnerWidth(), getInnerHeight());
        g.setFont(font);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], getInnerX(), getInnerY() - offset + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);

        int maxOffset = lines.length * font.getHeight() - getInnerHeight();
        if (!autoScroll || maxOffset <= 0)
            return;
        if (delay > 0)
        {
            delay--;
        }
        else if (offset < maxOffset)
        {
            offset++;
            if (offset == maxOffset)
                delay = PAUSE;
        }
        else
        {
            offset = 0;
            delay = PAUSE;
        }
    }
}
