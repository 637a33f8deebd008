/*
 * Game-over screen: load resets managers, loads the lose image and plays music track 4 if sound is
 * on. paint centres the image on black, and tick counts frames up to duration before switching to
 * MainMenuScreen. Key input is ignored, so the screen runs its full length.
 */
package unnamed;

import garredor.GameCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameOverScreen extends LoadableScreen {

    private int duration = 100;
    private int elapsed = 0;
    private Image loseImage;

    public final void keyPressed(int i) {
    }

    public final void keyReleased(int i) {

    }

    public final void load() throws IOException {
        GameCanvas.initManagers();
        System.gc();
        loseImage = Image.createImage("/resources/cg/lose.png");

        if (GameCanvas.soundOn) {
            SoundPlayer.play(1, GameCanvas.getMusicPath(4));//播放GameOver音乐
        }
    }

    public final void release() {
        loseImage = null;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(loseImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

    }

    public final void tick() {
        if (elapsed < duration) {
            elapsed++;
        } else {
            // Runs on every tick once the count reaches duration, until the screen switch takes
            // effect.
            GameCanvas.setNextScreen(new MainMenuScreen());
        }
    }
}
