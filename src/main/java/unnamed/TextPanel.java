/*
 * Popup that shows long text wrapped into lines and scrolled one line at a time. setText wraps the
 * text to the box's inner width, fits as many lines as the screen height allows and opens the box
 * at that size. The scroll methods move the first shown line and keep the scrollbar in step, and
 * paint paints the visible window while the box is not closed.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPanel extends PopupBox
{
	private String lines[];
	private int scrollOffset;
	private int visibleLines;
	private Font font;
	
	public TextPanel()
	{
		super();
		font = LoadableScreen.smallFont;
	}
	
	public void setText(String text)
	{
		int textWidth = LoadableScreen.screenWidth - 40;
		box.setScrollbarEnabled(true);
		box.layoutWidth(textWidth);
		lines = TextWrapper.wrapText(text, box.getInnerWidth(), font);
		// Lines that fit, each with a 1-pixel gap, e.g. screenHeight 320 and a font height of 15
		// give 260/16 = 16.
		visibleLines = (LoadableScreen.screenHeight - 60) / (font.getHeight() + 1);
		if (visibleLines < lines.length) {
			box.setScrollbarEnabled(true);
			box.setValue(0);
		}
		else {
			visibleLines = lines.length;
			box.setScrollbarEnabled(false);
		}
		// The height is the visible lines plus the 1-pixel gaps between them, e.g. 16 lines of 15
		// pixels need 240+15 = 255.
		super.open(textWidth, (font.getHeight() * visibleLines) + (1 * (visibleLines - 1)));
		
		scrollOffset = 0;
	}
	
	//scroll position as a percentage of the scrollable range
	private int scrollPercent()
	{
		// For example, with 30 lines and 16 visible the range is 14, so offset 7 gives 50. The
		// divisor is never zero because callers only use this when lines exceed visibleLines.
		int fixScroll = FixedMath.toFixed(scrollOffset);
		int fixHeight = FixedMath.toFixed(lines.length - visibleLines);
		fixScroll = FixedMath.divide(fixScroll, fixHeight);
		fixHeight = FixedMath.toFixed(100);
		fixScroll = FixedMath.multiply(fixHeight, fixScroll);
		return FixedMath.roundFixed(fixScroll);
	}
	
	public void scrollUp() {
		if (scrollOffset > 0) {
			--scrollOffset;
			if (visibleLines < lines.length) box.setValue(scrollPercent());
		}
	}
	
	public void scrollDown() {
		if (scrollOffset < lines.length - visibleLines) {
			++scrollOffset;
			if (visibleLines < lines.length) box.setValue(scrollPercent());
		}
	}
	
	public void paint(Graphics g)
	{
		//state 3: closed, state 0: fully open
		if (state != 3) {
			box.paint(g);
			//the overlay is only drawn while fully open
			if (state == 0) {
				box.drawOverlay(g);
			}
			g.setClip(box.getInnerX(), box.getInnerY(), box.getInnerWidth(), box.getInnerHeight());
			g.setColor(0xFFFFFF);
			g.setFont(font);
			// Draws only the lines inside the window and skips indexes past the end of the text.
			for (int i = 0; i < visibleLines; ++i) {
				if (i + scrollOffset < lines.length)
					g.drawString(lines[i + scrollOffset], box.getInnerX(), box.getInnerY() + i * (font.getHeight() + 1), Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
