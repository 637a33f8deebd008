/*
 * Shows a popup that lists the skills of one kind and lets the user pick one. setEntries filters
 * and caches the entries, their cost labels and their wrapped descriptions, then opens the popup.
 * scrollUp and scrollDown move a cursor inside a window of visibleRows rows whose first entry is
 * topIndex. update places three areas inside the popup box on each tick: a header with the tab
 * name at the top, the list in the middle, and the description at the bottom. paint draws them
 * from those positions.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SkillListPanel extends PopupBox
{
    /**
     * Picks the header label from tabNames and, when it is 1, switches paint to centered titles
     * with no cost column.
     */
    private byte			mode;
    private FrameWidget	  headerArea;
    private FrameWidget	  listArea;
    private ScrollingText	  descriptionBox;
    private ItemGroup[]	   entries;

    /**
     * Row of the cursor within the visible window, from 0 to visibleRows - 1; the selected entry
     * is cursorRow + topIndex.
     */
    private int			   cursorRow;
    private int			   topIndex;
    private int			   visibleRows;
    /**
     * Starts at 1 only so the constructor can estimate the row count; the constructor then
     * replaces it with the spread-out gap.
     */
    private int			   rowGap		= 1;
    private Font			  font;
    private Font	   titleFont;
    private String[]  		   tabNames		 = {"\u6cd5\u672f", "\u7edd\u6280"};
    private int			   headerHeight;
    private int			   descriptionHeight;
    private String[]		   subLabels;
    private String[][]		   wrappedLines;

    /**
     * Lays out the areas once at full height only to measure them, then sets their heights back to
     * zero; update later sizes them from the box.
     */
    public SkillListPanel()
    {
        font = LoadableScreen.normalFont;
        titleFont = LoadableScreen.boldFont;

        descriptionBox = new ScrollingText(true);
        descriptionBox.layoutHeight(font.getHeight());
        // Measured while laid out for one font line, so the stored description height
        // includes that line and the frame around it.
        descriptionHeight = descriptionBox.getHeight();

        listArea = new FrameWidget(1, 0, 0);

        headerArea = new FrameWidget(0, 1, 0);
        headerArea.layoutHeight(titleFont.getHeight() + 4);

        headerHeight = headerArea.getHeight();
        // The list gets the 240-pixel popup height minus the description and header heights.
        listArea.layoutHeight(240 - descriptionBox.getHeight() - headerArea.getHeight());

        // Spread the visible rows evenly over the list's inner height
        int availableHeight = listArea.getInnerHeight();
        visibleRows = availableHeight / (font.getHeight() + rowGap);
        // The pixels left over are shared between the gaps. For example, an inner height of 160
        // with a 14-pixel font gives 160 / 15 = 10 rows and (160 - 140) / 9 = 2 pixels per gap.
        rowGap = (availableHeight - visibleRows * font.getHeight()) / (visibleRows - 1);
        descriptionBox.layoutHeight(0);

        headerArea.layoutHeight(0);
        listArea.layoutHeight(0);
    }

    /**
     * Moves the cursor up inside the window; at the top row it scrolls the window up instead, and
     * at the first entry it does nothing.
     */
    public final void scrollUp()
    {
        if (entries.length > 0)
        {
            if (cursorRow > 0)
                cursorRow--;
            else if (topIndex > 0)
            {
                topIndex--;
                if (entries.length > visibleRows)
                    updateScroll();
            }

            // The description always follows the selected entry, using text wrapped in advance by
            // setEntries.
            descriptionBox.setLines(wrappedLines[cursorRow + topIndex]);
        }
    }

    public final void scrollDown()
    {
        // Stops at the last entry. The cursor moves down until the bottom row, after which the
        // window scrolls.
        if (entries.length > 0 && cursorRow + topIndex < entries.length - 1)
        {
            if (cursorRow < visibleRows - 1)
                cursorRow++;
            else
                topIndex++;
            if (entries.length > visibleRows)
                updateScroll();

            descriptionBox.setLines(wrappedLines[cursorRow + topIndex]);
        }
    }

    public final int getSelectedIndex()
    {
        return cursorRow + topIndex;
    }

    public final void paint(Graphics graphics)
    {
        headerArea.paint(graphics);
        // Limits the tab label to the header's inner region.
        graphics.setClip(headerArea.getInnerX(), headerArea.getInnerY(), headerArea.getInnerWidth(), headerArea.getInnerHeight());
        graphics.setFont(titleFont);
        TextOutliner.drawOutlinedString(graphics, tabNames[mode], headerArea.getInnerX() + headerArea.getInnerWidth() / 2,
                headerArea.getInnerY() + (headerArea.getInnerHeight() - titleFont.getHeight()) / 2, Graphics.HCENTER
                        | Graphics.TOP, 16707705, 5647106);
        listArea.paint(graphics);
        // Clips to the list area inside its borders, so the background image centered next does
        // not spill over the frame.
        graphics.setClip(listArea.getX() + FrameWidget.getBorderCount(),
                listArea.getY() + FrameWidget.getBorderThickness(),
                listArea.getWidth() - (FrameWidget.getBorderCount() << 1),
                listArea.getHeight() - (FrameWidget.getBorderThickness() << 1));
        graphics.drawImage(BattleScene.bgImage, listArea.getX() + listArea.getWidth() / 2,
                listArea.getY() + listArea.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        listArea.drawOverlay(graphics);
        graphics.setClip(listArea.getX() + FrameWidget.getBorderCount(),
                listArea.getY() + FrameWidget.getBorderThickness(),
                listArea.getWidth() - (FrameWidget.getBorderCount() << 1),
                listArea.getHeight() - (FrameWidget.getBorderThickness() << 1));
        // The highlight bar is placed by the cursor row, not by the entry index, because rows are
        // drawn relative to topIndex.
        if (entries.length > 0)
        {
            graphics.setColor(0xb27320);
            graphics.fillRect(listArea.getInnerX(),
                    listArea.getInnerY() + cursorRow * (font.getHeight() + rowGap), listArea.getInnerWidth(),
                    font.getHeight());
        }

        graphics.setFont(font);
        for (int i = 0; i < visibleRows && i + topIndex < entries.length; i++)
        {
            // Unavailable entries are always drawn in red; available ones use one color for the
            // cursor row and another for the rest.
            if (entries[i + topIndex].isAvailable())
            {
                if (cursorRow != i)
                {
                    graphics.setColor(0x503104);
                }
                else
                    graphics.setColor(0xfef079);
            }
            else
                graphics.setColor(255, 0, 0);

            if (mode == 1)
            {
                graphics.drawString(entries[i + topIndex].getTitle(), LoadableScreen.screenWidth / 2,
                        listArea.getInnerY() + i * (font.getHeight() + rowGap), Graphics.HCENTER | Graphics.TOP);
            }
            else
            {
                graphics.drawString(entries[i + topIndex].getTitle(), listArea.getInnerX(),
                        listArea.getInnerY() + i * (font.getHeight() + rowGap), Graphics.LEFT | Graphics.TOP);
                // The cost label is right-aligned against the inner right edge, on the same row as
                // the left-aligned title.
                graphics.drawString(subLabels[i + topIndex], listArea.getInnerX() + listArea.getInnerWidth(),
                        listArea.getInnerY() + i * (font.getHeight() + rowGap), Graphics.RIGHT | Graphics.TOP);
            }
        }
        descriptionBox.paint(graphics);
    }

    /**
     * Keeps only the entries meetsItemRequirement accepts. A first pass counts them so the arrays
     * can be sized exactly, and a second pass copies them.
     */
    public final void setEntries(byte m, ItemGroup[] entries)
    {
        mode = m;
        boolean[] applicable = new boolean[entries.length];
        int applicableCount = 0;
        for (int i = 0; i < entries.length; i++)
            if (entries[i].meetsItemRequirement())
            {
                applicableCount++;
                applicable[i] = true;
            }
            else
                applicable[i] = false;

        this.entries = new ItemGroup[applicableCount];
        subLabels = new String[applicableCount];
        wrappedLines = new String[applicableCount][];
        int index = 0;
        for (int i = 0; i < entries.length; i++)
            if (applicable[i])
            {
                this.entries[index] = entries[i];
                // Availability is refreshed once here; paint then reads the cached result.
                this.entries[index].refreshAvailability();
                subLabels[index] = String.valueOf(this.entries[index].getCost());
                index++;
            }

        topIndex = 0;
        cursorRow = 0;
        // The scrollbar is shown only when the entries do not fit, which also keeps the divisor in
        // updateScroll positive.
        if (this.entries.length > visibleRows)
        {
            listArea.setScrollbarEnabled(true);
            updateScroll();
        }
        else
            listArea.setScrollbarEnabled(false);
        if (this.entries.length > 0)
        {
            // Wraps all descriptions at the popup width of 180 that open receives, then switches
            // to the box's current inner width for drawing.
            descriptionBox.setWidth(180);
            for (int i = 0; i < this.entries.length; i++)
                wrappedLines[i] = descriptionBox.wrapText(this.entries[i].getDescription());

            descriptionBox.setLines(wrappedLines[cursorRow + topIndex]);
            descriptionBox.setWidth(box.getInnerWidth());
        }
        else
            descriptionBox.setWrappedText(null);
        super.open(180, 240);
    }

    /**
     * Gives the scroll position as a percentage in fixed point. For example, 12 entries, 10
     * visible rows and topIndex 1 give 1 / 2 × 100 = 50.
     */
    private void updateScroll()
    {
        listArea.setValue(FixedMath.roundFixed(FixedMath.multiply(FixedMath.toFixed(100),
                FixedMath.divide(FixedMath.toFixed(topIndex), FixedMath.toFixed(entries.length - visibleRows)))));
    }

    public final void update()
    {
        super.update();
        headerArea.layoutWidth(box.getInnerWidth());
        // Header and description are each capped at a third of the box height. For example, a box
        // 60 pixels tall gives 20, which is smaller than a measured 22.
        if (box.getHeight() / 3 > headerHeight)
            headerArea.setHeight(headerHeight);
        else
            headerArea.setHeight(box.getHeight() / 3);
        headerArea.setX(box.getX());
        headerArea.setY(box.getY());
        descriptionBox.setWidth(box.getInnerWidth());
        if (box.getHeight() / 3 > descriptionHeight)
            descriptionBox.setHeight(descriptionHeight);
        else
            descriptionBox.setHeight(box.getHeight() / 3);
        descriptionBox.setX(box.getX());
        // The description is anchored to the bottom of the box.
        descriptionBox.setY(box.getY() + box.getHeight() - descriptionBox.getHeight());
        listArea.setWidth(box.getWidth());
        // The list takes whatever height the header and description leave, starting just below the
        // header.
        listArea.setHeight(box.getHeight() - descriptionBox.getHeight() - headerArea.getHeight());
        listArea.setX(box.getX());
        listArea.setY(box.getY() + headerArea.getHeight());
    }
}
