/*
 * Static helper for outlined text: the four copies shifted by one pixel leave a border around the
 * glyphs once the centred copy is drawn over them, and the colour stays set to color afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextOutliner {
    public static void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
        // outline in outlineColor, then the text itself in color
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
