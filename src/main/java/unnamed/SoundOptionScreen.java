/*
 * Standalone sound setting screen: load builds a ChoiceDialog with the two labels, tick animates
 * it and paint draws it on black. Confirming a choice sets GameCanvas.soundOn and moves to
 * MainMenuScreen.
 */
package unnamed;

import garredor.GameCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SoundOptionScreen extends LoadableScreen {
	private ChoiceDialog optionMenu;
	/**
	 * Entry 0 turns sound on and entry 1 turns it off; GameScene reuses this array with the same
	 * index meaning.
	 */
	public static String[] optionLabels = new String[]{"\u58f0\u97f3-\u5f00", "\u58f0\u97f3-\u5173"};

	public final void keyPressed(int keyCode) {
		if (this.optionMenu.isOpen()) {
			if ((keyCode & (KeyCodes.UP | KeyCodes.LEFT)) != 0) {
				this.optionMenu.selectPrevious();
				return;
			}
			if ((keyCode & (KeyCodes.DOWN | KeyCodes.RIGHT)) != 0) {
				this.optionMenu.selectNext();
				return;
			}
			// Only confirm keys act here; no back key is handled, so the screen is left only by
			// making a choice.
			if ((keyCode & (KeyCodes.FIRE | KeyCodes.SELECT | KeyCodes.OK | KeyCodes.ENTER)) != 0) {
				if (this.optionMenu.getSelectedIndex() == 0) {
					GameCanvas.soundOn = true;
				} else {
					GameCanvas.soundOn = false;
				}
				GameCanvas.setNextScreen(new MainMenuScreen());
			}
		}
	}

	public final void keyReleased(int keyCode) {
	}

	public final void load() throws IOException {
		progress = 50;
		FrameWidget.loadImages();
		progress = 60;
		this.optionMenu = new ChoiceDialog();
		this.optionMenu.setItems(optionLabels);
	}

	public final void paint(Graphics dc) {
		dc.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
		dc.setColor(0);
		dc.fillRect(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
		this.optionMenu.paint(dc);
	}

	public final void tick() {
		this.optionMenu.update();
	}

	public final void release() {
		this.optionMenu = null;
	}
}
