/*
 * Shows each logo image centred on its own background colour, then hands control to
 * SoundOptionScreen; key input is ignored. Both the image count and the sequence length come from
 * the durations array.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import garredor.GameCanvas;

public final class LogoScreen extends LoadableScreen {

	private long startTime;
	private Image[] logoImages;
	private int[] backgroundColors;
	private long[] durations;
	private int index;

	public LogoScreen() {
		this.backgroundColors = new int[] {
			0xffffff,
			0x1f1a17
		};

		// Thresholds are measured from the first tick and never restart: logo 1 is shown until
		// 2000 ms, logo 2 until 4000 ms, so the second logo stays for about 2000 ms.
		this.durations = new long[] {
			2000,
			4000
		};
	}

	public final void keyPressed(int code) {}

	public final void keyReleased(int code) {}

	public final void load() throws IOException {
		String path = "/resources/logo/b/hn/";

		// Files are numbered from 1, so index 0 loads logo1.png.
		this.logoImages = new Image[this.durations.length];
		for (int i = 0; i < this.logoImages.length; i++) {
			this.logoImages[i] = Image.createImage(path + "logo" + String.valueOf(i + 1) + ".png");
		}
		// Setting progress to 100 marks loading as finished.
		this.progress = 100;
	}

	public final void release() {
		for (int i = 0; i < logoImages.length; i++) {
			logoImages[i] = null;
		}

		logoImages = null;
		durations = null;
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);

		g.setColor(this.backgroundColors[this.index]);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.drawImage(this.logoImages[this.index], screenWidth / 2, screenHeight / 2, Graphics.HCENTER|Graphics.VCENTER);
	}

	public final void tick() {
		// The clock starts on the first tick, not at load time, so time spent loading does not
		// count.
		if (this.startTime == 0) {
			this.startTime = System.currentTimeMillis();
		}

		if (System.currentTimeMillis() - this.startTime >= this.durations[this.index]) {
			if (this.index < this.durations.length - 1) {
				this.index++;
			}
		    else {
				// This runs on every tick after the last threshold until the screen is replaced.
				GameCanvas.setNextScreen(new SoundOptionScreen());
			}

		}
	}
}
