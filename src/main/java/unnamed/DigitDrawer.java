/*
 * Draws an integer from one horizontal strip of ten equal-width digit glyphs, placed by the
 * Graphics anchor bits. drawNumber counts the digits, places the whole block, then clips to each
 * cell and shifts the strip so only the wanted glyph shows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitDrawer {
	private Image sheet;

	private int digitWidth;

	private int digitHeight;

	public DigitDrawer(Image sheet) {
		this.sheet = sheet;
		// Each glyph is a tenth of the strip, so digit d starts at d * digitWidth; a 100-pixel
		// strip gives 10-pixel cells.
		this.digitWidth = sheet.getWidth() / 10;
		this.digitHeight = sheet.getHeight();
	}

	public final int getDigitHeight() {
		return this.digitHeight;
	}

	public final void release() {
		this.sheet = null;
	}

	public final void drawNumber(Graphics g, int x, int y, int number, int anchor) {
		int digitCount = 1;
		int powerOfTen = 10;
		// Raises powerOfTen until it exceeds number: 345 stops at 1000 with digitCount 3, and 0
		// keeps 1.
		while (number >= powerOfTen) {
			powerOfTen *= 10;
			digitCount++;
		}

		int startX;
		int totalWidth = this.digitWidth * digitCount;

		if ((anchor & Graphics.LEFT) != 0) {
			startX = x;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			startX = x - totalWidth;
		} else {
			startX = x - totalWidth / 2;
		}

		int startY;

		if ((anchor & Graphics.TOP) != 0) {
			startY = y;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			startY = y - this.digitHeight;
		} else {
			startY = y - this.digitHeight / 2;
		}

		int value = number;
		int nextDigit = 1;

		for (int i = 0; i < digitCount; i++) {
			int digit = value / nextDigit % 10;
			nextDigit *= 10;

			// Digits are taken right to left, so digit i fills the i-th cell from the block's
			// right edge.
			int digitX = startX + totalWidth - (i + 1) * this.digitWidth;
			g.setClip(digitX, startY, this.digitWidth, this.digitHeight);
			// The strip is shifted left by digit cells so the clip shows one glyph; the clip stays
			// on the last cell afterwards.
			g.drawImage(this.sheet, digitX - digit * this.digitWidth, startY, Graphics.LEFT | Graphics.TOP);
		}
	}
}
