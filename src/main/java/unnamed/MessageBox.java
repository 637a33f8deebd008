/*
 * Shows wrapped text in a popup frame: setText sizes and opens the box, and drawText paints the
 * lines clipped to its inner area.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageBox extends PopupBox {
    private Font font;
    private int padding = 15;
    private int lineSpacing = 1;
    private String[] lines;

    /**
     * Wraps to the screen width minus the padding on both sides, then opens the box n*fontHeight +
     * (n-1)*lineSpacing tall; for 3 lines at font height 12 that is 36 + 2 = 38.
     */
    public final void setText(String text) {
        this.font = LoadableScreen.normalFont;
        int width = LoadableScreen.screenWidth - (this.padding << 1);
        this.lines = TextWrapper.wrapText(text, width, this.font);
        // a single short line shrinks the box to the text width
        if (this.lines.length == 1 && this.font.stringWidth(this.lines[0]) < width) {
            width = this.font.stringWidth(this.lines[0]);
        }
        super.open(width, this.lines.length * this.font.getHeight() + this.lineSpacing * (this.lines.length - 1));
    }

    public final void drawText(Graphics g) {
        // In state 3 nothing is drawn, neither the box nor the text.
        if (this.state == 3) {
            return;
        }
        this.box.paint(g);
        g.setClip(this.box.getInnerX(), this.box.getInnerY(), this.box.getInnerWidth(), this.box.getInnerHeight());
        g.setFont(this.font);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < this.lines.length; ++i) {
            g.drawString(this.lines[i], this.box.getInnerX(), this.box.getInnerY() + i * (this.font.getHeight() + this.lineSpacing), Graphics.TOP | Graphics.LEFT);
        }
    }
}
