/*
 * Draws framed panels on a Graphics: nested outline rings, then an interior filled either with one
 * flat color or with gradient bands, then corner images by kind, plus an optional vertical
 * scrollbar that drawOverlay paints separately. The corner and bar-corner images and their sizes
 * are shared statics set by loadImages, which must run before layout for corner kinds and before
 * any overlay. Callers place and size a frame, directly or from content size through layoutWidth
 * and layoutHeight, and then read the content rectangle from the getInner methods. Kinds 1 and 2
 * use a fixed 4-pixel inset; every other kind uses half the corner size.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameWidget {
	private static Image cornerImage;
	private static int cornerWidth;
	private static int cornerHeight;
	private static Image barCornerImage;
	private static int scrollbarWidth;
	/**
	 * Each entry is one 1-pixel outline ring, outermost first, so the length (3) is also the
	 * border thickness in pixels on every side.
	 */
	public static final int[] borderColors = {5255428, 15922158, 5255428};
	private static final int[] fillColors = {14996405, 10189391, 16236381};
	/**
	 * Indexed by style, so kinds 0 and 4 need style 0 or 1; each row's four colors become equal
	 * horizontal bands.
	 */
	private static final int[][] gradientColors = {{14135162, 13148526, 11701597, 10189391}, {16436864, 16236381, 15511364, 14590263}};
	private static final int[] innerColors = {15902745, 15902745, 14390542};
	private static final int[] shadowColors = {15003928, 15192339};
	private int style;
	/**
	 * Kinds 0 and 4 get a gradient, 1 and 2 a flat fill chosen by style, and any other kind a flat
	 * fillColors[1]; kinds 0 and 3 get two corners, 4 and 5 get all four, and 1 and 2 get none.
	 */
	private int kind;
	/**
	 * 0 runs the gradient top to bottom and puts the corners on the top edge; any other value
	 * reverses the gradient and uses the bottom corners.
	 */
	private int orientation;
	private int x;
	private int y;
	private int width;
	private int height;
	private boolean hasScrollbar = false;
	/**
	 * Scrollbar thumb position as a percentage: 0 is the top of the track and 100 the bottom.
	 */
	private int value;

	public FrameWidget(int kind, int style, int orientation) {
		this.style = style;
		this.kind = kind;
		this.orientation = orientation;
	}

	public final void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public final void setStyle(int style) {
		this.style = style;
	}

	// corner: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right
	private void drawCorner(Graphics g, int corner) {
		// Corners are anchored one pixel outside the frame rectangle, so they cover the outer
		// ring.
		if (corner == 0) {
			g.drawImage(cornerImage, this.x - 1, this.y - 1, Graphics.TOP | Graphics.LEFT);
		} else if (corner == 1) {
			SpriteSheet.getInstance().drawImageTransformed(g, cornerImage, this.x + this.width + 1, this.y - 1, Graphics.TOP | Graphics.RIGHT, 4);
		} else if (corner == 2) {
			SpriteSheet.getInstance().drawImageTransformed(g, cornerImage, this.x - 1, this.y + this.height + 1, Graphics.BOTTOM | Graphics.LEFT, 6);
		} else {
			SpriteSheet.getInstance().drawImageTransformed(g, cornerImage, this.x + this.width + 1, this.y + this.height + 1, Graphics.BOTTOM | Graphics.RIGHT, 2);
		}

	}

	public final void drawOverlay(Graphics g) {
		if (this.hasScrollbar) {
			// The clip is reset because paint leaves it on the interior, while the bar is drawn
			// over the right border.
			g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
			int barWidth = scrollbarWidth - 1;
			// Shift binds looser than +, so this is height minus 14 with three rings; for example,
			// height 100 gives a bar 86 high that starts 7 pixels below the top.
			int barHeight = this.height - (4 + borderColors.length << 1);
			// Puts the bar inside the right border, 2 pixels in from it.
			int barX = this.x + this.width - borderColors.length - barWidth - 2;
			int barY = this.y + borderColors.length + 4;

			for (int i = 0; i < borderColors.length; ++i) {
				g.setColor(borderColors[i]);
				int rectX = barX + i;
				int rectY = barY + i;
				int rectWidth = barWidth - (i << 1) - 1;
				int rectHeight = barHeight - (i << 1) - 1;
				g.drawRect(rectX, rectY, rectWidth, rectHeight);
			}

			for (int i = 0; i < innerColors.length; ++i) {
				g.setColor(innerColors[i]);
				int fillX = barX + borderColors.length + i;
				int fillY = barY + borderColors.length;
				int fillWidth = barWidth - (borderColors.length << 1) - i;
				int fillHeight = barHeight - (borderColors.length << 1);
				g.fillRect(fillX, fillY, fillWidth, fillHeight);
			}

			SpriteSheet.getInstance().drawImageTransformed(g, barCornerImage, barX - 1, barY - 1, Graphics.TOP | Graphics.LEFT, 1);
			SpriteSheet.getInstance().drawImageTransformed(g, barCornerImage, barX - 1, barY + barHeight + 1, Graphics.BOTTOM | Graphics.LEFT, 3);
			int thumbX = barX - 1;
			// Travel range of the 7-pixel thumb between the two bar-corner caps; for example, a
			// track of 60 and a value of 50 place the thumb 30 pixels below the upper cap.
			int track = barHeight + 2 - (barCornerImage.getWidth() << 1) - 7;
			// value is a percentage of the track length
			int thumbY = barY - 1 + barCornerImage.getWidth() + FixedMath.roundFixed(FixedMath.multiply(FixedMath.toFixed(track), FixedMath.divide(FixedMath.toFixed(this.value), FixedMath.toFixed(100))));
			int thumbWidth = barWidth + 2;
			g.setColor(5255428);
			g.fillRect(thumbX, thumbY, thumbWidth, 7);

			// Two inset layers give the thumb 5- and 4-pixel-high highlights inside its 7-pixel
			// block.
			for (int i = 0; i < shadowColors.length; ++i) {
				g.setColor(shadowColors[i]);
				int shadowX = thumbX + 1 + i;
				int shadowY = thumbY + 1 + i;
				int shadowWidth = thumbWidth - 2 - i;
				int shadowHeight = 5 - i;
				g.fillRect(shadowX, shadowY, shadowWidth, shadowHeight);
			}
		}

	}

	public void paint(Graphics g) {
		g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
		g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);

		for (int i = 0; i < borderColors.length; ++i) {
			g.setColor(borderColors[i]);
			g.drawRect(this.x + i, this.y + i, this.width - (i << 1) - 1, this.height - (i << 1) - 1);
		}

		int innerX = this.x + borderColors.length;
		int innerY = this.y + borderColors.length;
		int innerWidth = this.width - (borderColors.length << 1);
		int innerHeight = this.height - (borderColors.length << 1);
		// The interior fill is clipped to the area inside the rings so it never paints over the
		// border.
		g.setClip(innerX, innerY, innerWidth, innerHeight);
		if (this.kind != 0 && this.kind != 4) {
			if (this.kind == 1) {
				if (this.style == 0) {
					g.setColor(fillColors[0]);
				} else {
					g.setColor(fillColors[2]);
				}

				g.fillRect(innerX, innerY, innerWidth, innerHeight);
			} else if (this.kind == 2) {
				if (this.style == 0) {
					g.setColor(fillColors[1]);
				} else {
					g.setColor(fillColors[2]);
				}

				g.fillRect(innerX, innerY, innerWidth, innerHeight);
			} else {
				g.setColor(fillColors[1]);
				g.fillRect(innerX, innerY, innerWidth, innerHeight);
			}

			// A one-pixel line along the top edge of every flat-filled interior.
			g.setColor(12757633);
			g.fillRect(innerX, innerY, innerWidth, 1);
		} else {
			// Band height rounds up so the bands cover the whole interior; for example, 30 pixels
			// over 4 colors gives 8-pixel bands, and the clip trims the last one.
			int bandHeight = innerHeight / gradientColors[this.style].length;
			if (innerHeight % gradientColors[this.style].length != 0) {
				++bandHeight;
			}

			for (int i = 0; i < gradientColors[this.style].length; ++i) {
				if (this.orientation == 0) {
					g.setColor(gradientColors[this.style][i]);
				} else {
					g.setColor(gradientColors[this.style][gradientColors[this.style].length - 1 - i]);
				}

				g.fillRect(innerX, innerY + i * bandHeight, innerWidth, bandHeight);
			}
		}

		if (cornerImage != null) {
			// Corners lie outside the interior clip, so the clip is widened back to the full
			// screen first.
			g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
			if (this.kind == 0 || this.kind == 3) {
				if (this.orientation == 0) {
					this.drawCorner(g, 0);
					this.drawCorner(g, 1);
				} else {
					this.drawCorner(g, 2);
					this.drawCorner(g, 3);
				}
			} else if (this.kind == 4 || this.kind == 5) {
				this.drawCorner(g, 0);
				this.drawCorner(g, 1);
				this.drawCorner(g, 2);
				this.drawCorner(g, 3);
			}
		}

	}

	public final int getHeight() {
		return this.height;
	}

	public final int getWidth() {
		return this.width;
	}

	/**
	 * Kinds 1 and 2 add a fixed 8 pixels; other kinds add the corner width and so need loadImages
	 * first; a scrollbar adds scrollbarWidth minus 4. For example, content 100 in kind 1 with no
	 * scrollbar gives width 108.
	 */
	public final void layoutWidth(int contentWidth) {
		if (this.kind != 1 && this.kind != 2) {
			if (this.hasScrollbar) {
				this.width = contentWidth + cornerImage.getWidth() + (scrollbarWidth - 4);
			} else {
				this.width = contentWidth + cornerImage.getWidth();
			}
		} else if (this.hasScrollbar) {
			this.width = contentWidth + 8 + (scrollbarWidth - 4);
		} else {
			this.width = contentWidth + 8;
		}

	}

	/**
	 * Follows the same margin rule as layoutWidth: 8 pixels for kinds 1 and 2, otherwise the
	 * corner height, which stays 0 until loadImages runs.
	 */
	public final void layoutHeight(int contentHeight) {
		if (this.kind != 1 && this.kind != 2) {
			this.height = contentHeight + cornerHeight;
		} else {
			this.height = contentHeight + 8;
		}

	}

	/**
	 * The inset is half the margin that the layout methods add, so content sits centered in the
	 * frame.
	 */
	public final int getInnerX() {
		return this.kind != 1 && this.kind != 2 ? this.x + cornerWidth / 2 : this.x + 4;
	}

	public final int getInnerY() {
		return this.kind != 1 && this.kind != 2 ? this.y + cornerHeight / 2 : this.y + 4;
	}

	/**
	 * When the scrollbar is enabled, its full width is also taken off the right side.
	 */
	public final int getInnerWidth() {
		if (this.kind != 1 && this.kind != 2) {
			return this.hasScrollbar ? this.width - cornerWidth - scrollbarWidth : this.width - cornerWidth;
		} else {
			return this.hasScrollbar ? this.width - 8 - scrollbarWidth : this.width - 8;
		}
	}

	public final int getInnerHeight() {
		return this.kind != 1 && this.kind != 2 ? this.height - cornerHeight : this.height - 8;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final int getX() {
		return this.x;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final int getY() {
		return this.y;
	}

	public static int getBorderCount() {
		return borderColors.length;
	}

	/**
	 * Returns the same ring count as getBorderCount; callers use one for x insets and the other
	 * for y insets.
	 */
	public static int getBorderThickness() {
		return borderColors.length;
	}

	public final void setValue(int value) {
		this.value = value;
	}

	public final void setScrollbarEnabled(boolean hasScrollbar) {
		this.hasScrollbar = hasScrollbar;
	}

	/**
	 * Each image loads only while its static is still null, so repeated calls load nothing;
	 * scrollbarWidth comes from the bar corner's height.
	 */
	public static void loadImages() throws IOException {
		if (cornerImage == null) {
			cornerImage = Image.createImage("/resources/inter/cornerS.png");
			cornerWidth = cornerImage.getWidth();
			cornerHeight = cornerImage.getHeight();
		}

		if (barCornerImage == null) {
			barCornerImage = Image.createImage("/resources/inter/barCorner.png");
			barCornerImage.getWidth();
			scrollbarWidth = barCornerImage.getHeight();
		}

	}
}
