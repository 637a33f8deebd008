package unnamed;

import javax.microedition.lcdui.Graphics;

import event.ScriptEvent;

/**
 * A simple full-screen text display with auto-dismiss countdown.
 */
public final class TextPageScreen {
	private static TextPageScreen instance = new TextPageScreen();
	private ScriptEvent scene;
    private int delay = 60;
    private int ticks = 0;
    private int lineHeight;
    private String[] lines;
    private int top;
    private String skipLabel = "跳过";

    public static TextPageScreen getInstance() {
        return instance;
    }

    /**
     * Opens the text page for the given scene, wrapping the scene text to fit the screen
     * and centering the block of lines vertically.
     *
     * @param scene The scene whose text will be displayed.
     */
    public final void open(ScriptEvent scene) {
        this.scene = scene;
        this.lines = TextWrapper.wrapText(scene.getText(), LoadableScreen.screenWidth, LoadableScreen.smallFont);
        this.lineHeight = LoadableScreen.smallFont.getHeight() + 1;
        this.top = (LoadableScreen.screenHeight - this.lineHeight * this.lines.length) / 2;
        this.ticks = 0;
    }

    /**
     * Closes the page and clears the scene reference.
     */
    public final void close() {
        this.scene = null;
    }

    /**
     * Returns whether the text page is currently displayed.
     *
     * @return {@code true} if a scene is set.
     */
    public final boolean isOpen() {
        return this.scene != null;
    }

    /**
     * Clears the screen with black, then draws the centered text lines in white.
     * Also draws a "跳过" (Skip) hint in the bottom-right corner.
     *
     * @param g The graphics context to paint into.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        g.setFont(LoadableScreen.smallFont);
        g.setColor(255, 255, 255);

        for(int i = 0; i < this.lines.length; ++i) {
            g.drawString(this.lines[i], LoadableScreen.screenWidth / 2, this.top + i * this.lineHeight, Graphics.TOP | Graphics.HCENTER);
        }

        g.drawString(this.skipLabel, LoadableScreen.screenWidth, LoadableScreen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Pressing the back key ends the countdown so the scene finishes on the next update.
     *
     * @param keyCode The key bitmask.
     */
    public final void handleKey(int keyCode) {
        if ((keyCode & KeyCodes.BACK) != 0) {
            this.ticks = this.delay;
        }

    }

    /**
     * Advances the internal counter. When the countdown reaches {@code delay},
     * finishes the scene.
     */
    public final void update() {
        if (this.ticks < this.delay) {
            ++this.ticks;
        } else {
            this.scene.finish();
        }

    }
}
