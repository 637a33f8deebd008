/*
 * Draws a horizontal bar in three layers: nested border rectangles in the frame widget's colours,
 * a band of one-pixel lines from one of two palettes, and a corner image at each bottom end. The
 * right corner is drawn through the sprite sheet with a transform. loadCornerImage must be called
 * before draw, because the image is static and shared by every panel.
 */
package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PanelFrame {

    private int[][] palettes;
    private byte style;
    public static byte STYLE_PRIMARY = 0;
    public static byte STYLE_SECONDARY = 1;
    private static Image cornerImage;
    private int height;
    private int width;
    private int left;
    private int top;

    public static void loadCornerImage() throws IOException {
        if (cornerImage == null) {
            cornerImage = Image.createImage("/resources/inter/barCorner.png");
        }
    }

    public PanelFrame(byte panelStyle, int x, int y, int w) {
        // Each palette row holds one colour per line of the band; the style selects the row, so it
        // must be 0 or 1.
        palettes = new int[][]{{16494012, 15886979, 13512267}, {13533690, 9709012, 5973645}};
        style = panelStyle;
        left = x;
        top = y;
        width = w;
        // Height is the border on both sides plus one line per palette colour; for example, with
        // thickness 2 it is 2*2 + 3 = 7.
        height = (FrameWidget.getBorderThickness() << 1) + palettes[panelStyle].length;
    }

    public final int getLeft() {
        return left;
    }

    public final int getWidth() {
        return width;
    }

    public final void draw(Graphics g) {
        // The clip is reset to the whole screen because the corner images sit outside the bar.
        g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        for (int i = 0; i < FrameWidget.borderColors.length; i++) {
            g.setColor(FrameWidget.borderColors[i]);
            // Each pass insets the rectangle by one pixel on every side, so pass i draws border
            // ring i.
            g.drawRect(left + i, top + i, width - (i << 1) - 1, height - (i << 1) - 1);
        }
        for (int i = 0; i < palettes[style].length; i++) {
            g.setColor(palettes[style][i]);
            // Band lines start inside the border rings and below the border thickness, one row per
            // palette colour.
            g.fillRect(left + FrameWidget.getBorderCount(),
                    top + FrameWidget.getBorderThickness() + i, width - (FrameWidget.getBorderCount() << 1), 1);
        }
        g.drawImage(cornerImage, left - 1, top + height, Graphics.BOTTOM | Graphics.LEFT);
        SpriteSheet.getInstance().drawImageTransformed(g, cornerImage, left + width + 1, top + height, Graphics.BOTTOM | Graphics.RIGHT, 4);
    }
}
