/*
 * Draws and animates a centred menu panel, 116 by 200 pixels, driven by a state byte: 3 closed, 1
 * opening, 0 open, 2 collapsing. loadImages must run before layout, which measures the images,
 * works out tiling counts and text rows, and starts the opening. update is called once per tick to
 * grow or shrink the visible height and to step the selection highlight. paint draws whatever band
 * of the panel is revealed. The selection methods move the cursor, startCollapse begins closing,
 * and isOpen/isClosed report the two end states.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlidingMenu {
    
    private byte state;
    private byte cursor;
    
    /**
     * Currently revealed height, 0 to 200. slideY keeps this band vertically centred.
     */
    private int openHeight;
    
    /**
     * Inset, in pixels, of the fill area from the border on every side.
     */
    private int padding = 15;
    
    private int slideY;
    private int panelX;
    /**
     * Top of the fully open panel. Tiles are placed from here while only the clip follows slideY,
     * so the panel is revealed rather than stretched.
     */
    private int contentY;
    
    private Image topImage;
    private Image bottomImage;
    private Image borderImage;
    private Image bgImage;
    private Image fillImage;
    private Image textImage;
    private Image[] selectImages;
    
    private int borderColor = 0xAD936B;
    
    private int bgWidth;
    private int bgHeight;
    private int columnCount;
    private int rowCount;
    
    private int fillWidth;
    private int fillHeight;
    private int fillColumns;
    private int fillRows;
    
    private int borderWidth;
    private int borderHeight;
    private int borderRows;
    
    private int textWidth;
    private int itemHeight;
    private int itemGap;
    private int textX;
    private int textY;
    private int itemCount;
    
    private int selectFrame;
    
    /**
     * Per-image offsets of the three selection images, measured from the screen centre and from
     * the selected row's top.
     */
    private int[] selectOffsetX = new int[] {-18, -6, 14};
    private int[] selectOffsetY = new int[] {4, 0, -4};
    
    public SlidingMenu() {
        state = 3;
    }
    
    /**
     * If a resource is missing this throws IOException, and images assigned before the failure
     * stay set.
     */
    public final void loadImages() throws IOException {
        textImage = Image.createImage("/resources/menu/text_b.png");
        
        topImage = Image.createImage("/resources/menu/top.png");
        bottomImage = Image.createImage("/resources/menu/bottom.png");
        borderImage = Image.createImage("/resources/menu/border.png");
        borderWidth = borderImage.getWidth();
        borderHeight = borderImage.getHeight();
        
        bgImage = Image.createImage("/resources/menu/bg1.png");
        bgWidth = bgImage.getWidth();
        bgHeight = bgImage.getHeight();
        
        fillImage = Image.createImage("/resources/menu/bg2.png");
        fillWidth = fillImage.getWidth();
        fillHeight = fillImage.getHeight();
        
        selectImages = new Image[3];
        for (int i=0;i<selectImages.length;i++) {
            selectImages[i] = Image.createImage(
                    "/resources/menu/select" + (i+1) + ".png"
            );
        }
    }
    
    public final void unloadImages() {
        textImage = null;
        topImage = null;
        bottomImage = null;
        borderImage = null;
        bgImage = null;
        fillImage = null;
        if (selectImages != null) {
            for (int i=0;i<selectImages.length;i++) {
                selectImages[i] = null;
            }
        }
        selectImages = null;
    }
    
    public final void paint(Graphics g) {
        int i, j, k, l;
        
        // Draws nothing while closed. Every other state needs the images loaded.
        if (state != 3) {
            g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
            
            // 58 is half the panel width. Each cap is drawn right-anchored at this x and again,
            // through drawImageTransformed with transform 4, left-anchored at the same x.
            int arrowX = panelX + 58;
            g.drawImage(topImage, arrowX, slideY, Graphics.BOTTOM | Graphics.RIGHT);
            SpriteSheet.getInstance().drawImageTransformed(g, topImage, arrowX, slideY, Graphics.LEFT | Graphics.BOTTOM, 4);
            g.drawImage(bottomImage, arrowX, slideY + openHeight, Graphics.TOP | Graphics.RIGHT);
            SpriteSheet.getInstance().drawImageTransformed(g, bottomImage, arrowX, slideY + openHeight, Graphics.LEFT | Graphics.TOP, 4);
            
            // Clips to the revealed band, so tiles laid out for the full 200-pixel panel show only
            // inside it.
            g.setClip(panelX, slideY, 116, openHeight);
            
            int x = panelX + borderImage.getWidth();
            int y;
            for (i=0;i<columnCount;i++) {
                for (j=0;j<rowCount;j++) {
                    g.drawImage(bgImage, x + i*bgWidth, contentY + j*bgHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
            
            for (i=0;i<borderRows;i++) {
                y = contentY + i*borderHeight;
                g.drawImage(borderImage, panelX, y, Graphics.TOP | Graphics.LEFT);
                SpriteSheet.getInstance().drawImageTransformed(g, borderImage, panelX + 116, y, Graphics.TOP | Graphics.RIGHT, 4);
            }
            
            // The fill area is the panel width minus border and padding on both sides, and 200
            // minus top and bottom padding, which makes it 170 pixels high.
            int fillAreaWidth = 116 - ((borderImage.getWidth() + padding) << 1);
            int fillAreaHeight = 200 - (padding << 1);
            x = panelX + borderImage.getWidth() + padding;
            y = contentY + padding;
            
            int cy;
            int ch;
            // While the band is shorter than 170, clip to the band; once it is taller, clip to the
            // fill area itself.
            if (fillAreaHeight > openHeight) {
                cy = slideY;
                ch = openHeight;
            } else {
                cy = y;
                ch = fillAreaHeight;
            }
            
            g.setClip(x, cy, fillAreaWidth, ch);
            
            for (i=0;i<fillColumns;i++) {
                for (j=0;j<fillRows;j++) {
                    g.drawImage(fillImage, x + i*fillWidth, y + j*fillHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
            
            g.setClip(panelX, slideY, 116, openHeight);
            g.setColor(borderColor);
            g.drawRect(x, y, fillAreaWidth, fillAreaHeight);
            
            if (state == 0) {
                g.setClip(panelX, slideY, 116, openHeight);
                
                // Draws the first selectFrame highlight images, so after a cursor move they appear
                // one per update.
                for (k=0;k<selectFrame;k++) {
                    g.drawImage(selectImages[k], (LoadableScreen.screenWidth/2) + selectOffsetX[k], (textY + cursor*(itemHeight+itemGap)) + selectOffsetY[k], Graphics.TOP | Graphics.LEFT);
                }
            }
            
            for (l=0;l<itemCount;l++) {
                y = textY + l*(itemHeight+itemGap);
                
                // Skips rows lying wholly outside the band. Partly visible rows are clipped to
                // their overlap with it.
                if (!(slideY >= y + itemHeight || slideY + openHeight <= y)) {
                    cy = Math.max(y, slideY);
                    int ey = Math.min(y + itemHeight, slideY + openHeight);
                    g.setClip(textX, cy, textWidth, ey-cy);
                    // The text image is a vertical strip of item rows, and drawing it at textY +
                    // l*itemGap lines strip row l up with screen row y. With itemHeight 20 and gap
                    // 3, item 2 is clipped at textY+46 while the strip starts at textY+6, exposing
                    // strip pixels 40 to 59.
                    g.drawImage(textImage, textX, textY + l*(itemHeight+itemGap) - l*itemHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
    
    /**
     * Restarts opening from height 0 with the cursor on the first item. loadImages must have run
     * first.
     */
    public final void layout() {
        state = 1;
        openHeight = 0;
        cursor = 0;
        
        panelX = (LoadableScreen.screenWidth - 116) / 2;
        contentY = (LoadableScreen.screenHeight - 200) / 2;
        slideY = (LoadableScreen.screenHeight - openHeight) / 2;
        
        // Ceiling division, so a partial tile still covers the edge; for example, 200 over a
        // 64-pixel border gives 3 rows, plus 1.
        borderRows = 200 / borderHeight;
        if (200 % borderHeight != 0) {
            borderRows += 1;
        }
        
        int innerWidth = 116 - (borderWidth << 1);
        columnCount = innerWidth / bgWidth;
        if (innerWidth % bgImage.getWidth() != 0) {
            columnCount += 1;
        }
        
        rowCount = 200 / bgHeight;
        if (200 % bgHeight != 0) {
            rowCount += 1;
        }
        
        int areaWidth = innerWidth - (padding << 1);
        fillColumns = areaWidth / fillImage.getWidth();
        if (areaWidth % fillImage.getWidth() != 0) {
            fillColumns += 1;
        }
        int areaHeight = 200 - (padding << 1);
        fillRows = areaHeight / fillHeight;
        if (areaHeight % fillHeight != 0) {
            fillRows += 1;
        }
        
        textWidth = textImage.getWidth();
        // The strip is split into six rows, and itemCount is derived from that height. A 120-pixel
        // strip gives itemHeight 20, 6 items, and 6*20+5*3 = 135 pixels of text.
        itemHeight = (textImage.getHeight() / 6);
        itemGap = 3;
        itemCount = textImage.getHeight() / itemHeight;
        
        int totalTextHeight = (itemCount*itemHeight) + ((itemCount - 1)*itemGap);
        
        textX = (LoadableScreen.screenWidth - textWidth) / 2;
        textY = (LoadableScreen.screenHeight - totalTextHeight) / 2;
    }
    
    public final void startCollapse() {
        state = 2;
    }
    
    /**
     * The cursor stays within 0 to itemCount-1, and each move restarts the highlight animation.
     */
    public final void selectPrevious() {
        if (cursor > 0) {
            cursor--;
            selectFrame = 0;
        }
    }
    
    public final void selectNext() {
        if (cursor < itemCount - 1) {
            cursor++;
            selectFrame = 0;
        }
    }
    
    public final byte getSelectedIndex() {
        return cursor;
    }
    
    public final boolean isOpen() {
        return state == 0;
    }
    
    public final boolean isClosed() {
        return state == 3;
    }
    
    /**
     * Opening halves the remaining gap each tick (0, 100, 150, 175, 187, 193, 196, 198), then
     * snaps to 200 and switches to open. Collapsing halves the height (200, 100, 50, 25, 12, 6, 3,
     * 1), then snaps to 0 and switches to closed.
     */
    public final void update() {
        if (state == 1) {
            if (openHeight < 198) {
                openHeight += (200 - openHeight) / 2;
                slideY = (LoadableScreen.screenHeight - openHeight) / 2;
            } else {
                openHeight = 200;
                state = 0;
            }
        } else if (state == 2) {
            if (openHeight > 1) {
                openHeight /= 2;
                slideY = (LoadableScreen.screenHeight - openHeight) / 2;
            } else {
                openHeight = 0;
                state = 3;
            }
        } else if (state == 0) {
            // The highlight grows by one image per tick, up to the three that were loaded.
            if (selectFrame < selectImages.length) {
                selectFrame++;
            }
        }
    }
}
