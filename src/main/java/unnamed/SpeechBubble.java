/*
 * Dialogue box with a speaker name tag, wrapped text shown three lines per page and an optional
 * portrait. The static side and lastSpeaker fields are shared by every bubble, so the box flips
 * between the bottom and top of the screen each time a bubble for a different speaker is built.
 * The constructors lay out the frames and wrap the text; handleKey pages through it and notifies
 * the DialogEvent after the last page. paint draws the label, the box, the background image, the
 * current page and the portrait, and needs bubbleImage loaded by loadImage first.
 */
package unnamed;

import event.DialogEvent;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpeechBubble {
	private DialogEvent listener;

	private String label;

	private FrameAnimation portrait;

	private String[] lines;

	private int pageCount;

	private int pageIndex;

	private int linesPerPage = 3;

	private FrameWidget labelRect;

	private FrameWidget boxRect;

	private int textX;

	private int textY;

	private int lineGap = 2;

	private int labelX;

	private int labelY;

	/**
	 * 1 puts the box at the bottom of the screen and 0 at the top; it starts at 1.
	 */
	private static int side = 1;

	private static String lastSpeaker;

	private Font labelFont;

	private Font textFont;

	public static Image bubbleImage;

	public SpeechBubble(DialogEvent listener, String label, short portraitId, String text) {
		// the bubble switches screen side whenever the speaker changes
		if (SpeechBubble.lastSpeaker == null) {
			SpeechBubble.lastSpeaker = label;
		} else if (!SpeechBubble.lastSpeaker.equals(label)) {
			SpeechBubble.lastSpeaker = label;
			// Pre-increment then mod toggles the side: 1 becomes 2 % 2 = 0, and 0 becomes 1.
			SpeechBubble.side = ++SpeechBubble.side % 2;
		}
		this.labelFont = LoadableScreen.normalFont;

		this.label = label;
		this.labelRect = new FrameWidget(0, 0, 0);
		this.labelRect.layoutWidth(this.labelFont.stringWidth(label));
		this.labelRect.layoutHeight(this.labelFont.getHeight());

		this.textFont = LoadableScreen.smallFont;

		this.boxRect = new FrameWidget(3, 0, 1);
		this.boxRect.setWidth(LoadableScreen.screenWidth);

		this.portrait = new FrameAnimation(portraitId);

		// The box fits the taller of three text lines with gaps or the portrait frame; 12-pixel
		// text gives 3 * 12 + 2 * 2 = 40.
		int totalTextHeight = this.linesPerPage * this.textFont.getHeight() + (this.linesPerPage - 1) * this.lineGap;
		if (totalTextHeight > this.portrait.getFrameHeight()) {
			this.boxRect.layoutHeight(totalTextHeight);
		} else {
			this.boxRect.layoutHeight(this.portrait.getFrameHeight());
		}

		// Bottom side: portrait at the left, text one pixel past it, label tag above the box at
		// the left edge. Top side: portrait mirrored at the right, text from the left, label tag
		// below the box at the right edge.
		if (SpeechBubble.side == 1) {
			this.boxRect.setY(LoadableScreen.screenHeight - this.boxRect.getHeight());
			this.portrait.setTransform(0);
			this.portrait.setX(this.boxRect.getInnerX() - this.portrait.getFrameOffsetX());
			this.textX = this.boxRect.getInnerX() + this.portrait.getFrameWidth() + 1;
			this.labelRect.setX(0);
			this.labelRect.setY(this.boxRect.getY() - this.labelRect.getHeight());
			this.labelRect.setOrientation(0);
			this.boxRect.setOrientation(1);
		} else {
			this.boxRect.setY(0);
			this.portrait.setTransform(1);
			this.portrait.setX(this.boxRect.getInnerX() + this.boxRect.getInnerWidth() - this.portrait.getFrameWidth()
					- this.portrait.getFrameOffsetX());
			this.textX = this.boxRect.getInnerX();
			this.labelRect.setX(LoadableScreen.screenWidth - this.labelRect.getWidth());
			this.labelRect.setY(this.boxRect.getY() + this.boxRect.getHeight());
			this.labelRect.setOrientation(1);
			this.boxRect.setOrientation(0);
		}

		// The portrait sits on the box's inner bottom, and the text block is centred vertically in
		// the inner height.
		this.portrait.setY(this.boxRect.getInnerY() + this.boxRect.getInnerHeight() - this.portrait.getFrameHeight()
				- this.portrait.getFrameOffsetY());
		this.textY = this.boxRect.getInnerY() + (this.boxRect.getInnerHeight() - totalTextHeight) / 2;
		this.labelX = this.labelRect.getX() + this.labelRect.getWidth() / 2;
		this.labelY = this.labelRect.getY() + (this.labelRect.getHeight() - this.labelFont.getHeight()) / 2;
		this.listener = listener;
		this.wrapText(text);
	}

	/**
	 * Variant without a portrait: the box is exactly three lines high and text starts at the inner
	 * top-left corner.
	 */
	public SpeechBubble(DialogEvent listener, String label, String text) {
		if (SpeechBubble.lastSpeaker == null) {
			SpeechBubble.lastSpeaker = label;
		} else if (!SpeechBubble.lastSpeaker.equals(label)) {
			SpeechBubble.lastSpeaker = label;
			SpeechBubble.side = ++SpeechBubble.side % 2;
		}
		this.labelFont = LoadableScreen.normalFont;

		this.label = label;
		this.labelRect = new FrameWidget(0, 0, 0);
		this.labelRect.layoutWidth(this.labelFont.stringWidth(label));
		this.labelRect.layoutHeight(this.labelFont.getHeight());

		this.textFont = LoadableScreen.smallFont;

		this.boxRect = new FrameWidget(3, 0, 1);
		this.boxRect.setWidth(LoadableScreen.screenWidth);
		int boxHeight = this.linesPerPage * this.textFont.getHeight() + (this.linesPerPage - 1) * this.lineGap;
		this.boxRect.layoutHeight(boxHeight);
		this.boxRect.setX(0);

		if (SpeechBubble.side == 1) {
			this.boxRect.setY(LoadableScreen.screenHeight - this.boxRect.getHeight());
			this.labelRect.setX(0);
			this.labelRect.setY(this.boxRect.getY() - this.labelRect.getHeight());
			this.labelRect.setOrientation(0);
			this.boxRect.setOrientation(1);
		} else {
			this.boxRect.setY(0);
			this.labelRect.setX(LoadableScreen.screenWidth - this.labelRect.getWidth());
			this.labelRect.setY(this.boxRect.getY() + this.boxRect.getHeight());
			this.labelRect.setOrientation(1);
			this.boxRect.setOrientation(0);
		}

		this.labelX = this.labelRect.getX() + this.labelRect.getWidth() / 2;
		this.labelY = this.labelRect.getY() + (this.labelRect.getHeight() - this.labelFont.getHeight()) / 2;
		this.textY = this.boxRect.getInnerY();
		this.textX = this.boxRect.getInnerX();
		this.listener = listener;
		this.wrapText(text);
	}

	protected SpeechBubble() {

	}

	private void wrapText(String text) {
		if (text != null) {
			// With a portrait the wrap width leaves room for it plus one pixel, matching the textX
			// offset.
			if (this.portrait != null) {
				this.lines = TextWrapper.wrapText(text, this.boxRect.getInnerWidth() - this.portrait.getFrameWidth() - 1,
						LoadableScreen.smallFont);
			} else {
				this.lines = TextWrapper.wrapText(text, this.boxRect.getInnerWidth(), LoadableScreen.smallFont);
			}
			// Ceiling division: 7 lines give 7 / 3 = 2 plus one for the remainder, so 3 pages;
			// null text leaves lines and pageCount untouched.
			this.pageCount = this.lines.length / this.linesPerPage;
			if (this.lines.length % this.linesPerPage != 0) {
				this.pageCount++;
			}
			this.pageIndex = 0;
		}
	}

	/**
	 * Confirm or fire advances one page; on the last page it calls the listener's finish and
	 * returns true. Other keys, and confirm before the last page, return false.
	 */
	public final boolean handleKey(int events) {
		if ((events & (KeyCodes.CONFIRM | KeyCodes.FIRE)) != 0) {
			boolean dialogComplete = false;

			if (this.pageIndex < this.pageCount - 1) {
				this.pageIndex++;
			} else {
				dialogComplete = true;
			}

			if (dialogComplete) {
				this.listener.finish();
				return true;
			}
		}

		return false;
	}

	public final void paint(Graphics g) {

		this.labelRect.paint(g);

		g.setClip(this.labelRect.getInnerX(), this.labelRect.getInnerY(), this.labelRect.getInnerWidth(),this.labelRect.getInnerHeight());   
		g.setFont(this.labelFont);
		g.setColor(0xFEF079);
		g.drawString(this.label, this.labelX, this.labelY, Graphics.TOP | Graphics.HCENTER);

	
		this.boxRect.paint(g);
		g.setClip(this.boxRect.getInnerX(), this.boxRect.getInnerY(), this.boxRect.getInnerWidth(),
				this.boxRect.getInnerHeight());
	
		// The image is anchored to the box's inner top-right corner and cropped by the clip.
		g.drawImage(SpeechBubble.bubbleImage, this.boxRect.getInnerX()+this.boxRect.getInnerWidth(), this.boxRect.getInnerY(),
				Graphics.RIGHT|Graphics.TOP);

		g.setColor(0xFFFFFF);
		g.setFont(this.textFont);
		for (int i = 0; i < this.linesPerPage; i++) {
			int lineIndex = i + this.pageIndex * this.linesPerPage;
			if (lineIndex < this.lines.length) {
				g.drawString(this.lines[lineIndex], this.textX, this.textY + i * (this.textFont.getHeight() + this.lineGap), Graphics.TOP
						| Graphics.LEFT);
			}
		}

		if (this.portrait != null) {
			this.portrait.paint(g);
		}
	}

	/**
	 * Loads the shared image once and reuses it on later calls; a load failure propagates as
	 * IOException.
	 */
	public static void loadImage() throws IOException {
		if (bubbleImage == null)
			bubbleImage = Image.createImage("/resources/inter/frame/b/bg2.png");
	}
}
