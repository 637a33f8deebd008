/*
 * PopupBox animates a frame box open and closed. state is 1 while opening, 0 when fully open, 2
 * while closing and 3 when closed; a new box starts closed. open and openAt measure the full size,
 * collapse the box to zero and start opening, and update grows or shrinks it one step per call. A
 * centred box is re-centred on the screen after every step.
 */
package unnamed;

public class PopupBox {

	protected byte state = 3;

	private int fullWidth;
	private int fullHeight;

	private int offsetX;
	private int offsetY;

	private boolean centered = true;

	protected FrameWidget box = new FrameWidget(5, 0, 0);

	/**
	 * The box is laid out at the requested size only to read its full width and height, then reset
	 * to zero so it can grow from there.
	 */
	protected final void open(int width, int height) {
		this.box.layoutWidth(width);
		this.box.layoutHeight(height);

		this.fullWidth = this.box.getWidth();
		this.fullHeight = this.box.getHeight();

		this.box.layoutWidth(0);
		this.box.layoutHeight(0);

		this.box.setX((LoadableScreen.screenWidth - this.box.getWidth()) / 2);
		this.box.setY((LoadableScreen.screenHeight - this.box.getHeight()) / 2);

		this.centered = true;
		this.state = 1;
	}

	protected final void openAt(int width, int height, int x, int y) {
		this.box.layoutWidth(width);
		this.box.layoutHeight(height);

		this.fullWidth = this.box.getWidth();
		this.fullHeight = this.box.getHeight();

		this.box.layoutWidth(0);
		this.box.layoutHeight(0);

		this.offsetX = x;
		this.offsetY = y;

		this.box.setX(this.offsetX);
		this.box.setY(this.offsetY);

		this.centered = false;
		this.state = 1;
	}

	public final void close() {
		this.state = 2;
	}

	
	public final boolean isOpen() {
		if (this.state == 0) {
			return true;
		}

		return false;
	}

	
	public final boolean isClosed() {
		if (this.state == 3) {
			return true;
		}

		return false;
	}

	public void update() {
		if (this.state == 1) {
			// Each step adds half of the remaining gap and snaps once the box is within 2 of full
			// size. For fullWidth 100 starting from 0: 50, 75, 87, 93, 96, 98, then 100.
			if (this.box.getWidth() < this.fullWidth - 2) {
				this.box.setWidth(this.box.getWidth() + (this.fullWidth - this.box.getWidth()) / 2);
			}
			else {
				this.box.setWidth(this.fullWidth);
			}

			if (this.box.getHeight() < this.fullHeight - 2) {
				this.box.setHeight(this.box.getHeight() + (this.fullHeight - this.box.getHeight()) / 2);
			}
			else {
				this.box.setHeight(this.fullHeight);
			}

			if (this.centered) {
				this.box.setX((LoadableScreen.screenWidth - this.box.getWidth()) / 2);
				this.box.setY((LoadableScreen.screenHeight - this.box.getHeight()) / 2);
			}

			if (this.box.getWidth() == this.fullWidth && this.box.getHeight() == this.fullHeight) {
				this.state = 0;
			}
		}
		else if (this.state == 2) {
			// Each step halves the width and height down to a floor of 4; the box counts as closed
			// only when both reach 4.
			if (this.box.getWidth() > 4) {
				this.box.setWidth(this.box.getWidth() / 2);
			}
			else {
				this.box.setWidth(4);
			}

			if (this.box.getHeight() > 4) {
				this.box.setHeight(this.box.getHeight() / 2);
			}
			else {
				this.box.setHeight(4);
			}

			if (this.centered) {
				this.box.setX((LoadableScreen.screenWidth - this.box.getWidth()) / 2);
				this.box.setY((LoadableScreen.screenHeight - this.box.getHeight()) / 2);
			}

			if (this.box.getWidth() == 4 && this.box.getHeight() == 4) {
				this.state = 3;
			}
		}
	}

}
