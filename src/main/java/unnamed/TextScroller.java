/*
 * Full-screen story text: a sprite icon centred at the top, then wrapped text that appears one
 * line at a time, a page at a time. Each line fades from black to white before the next one
 * starts. tick drives the reveal and, after the last line, calls finish, which switches to a new
 * GameScene and notifies the listener once. FIRE finishes at once, and RIGHT or DOWN brightens the
 * current line fully. load reads the sprite sheet data if it is not yet loaded, then the listed
 * images, reporting progress as it goes.
 */
package unnamed;

import garredor.GarreDorMidlet;
import garredor.GameCanvas;
import event.ScriptEvent;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextScroller extends LoadableScreen {
   private boolean finished = false;
   private ScriptEvent listener;
   private String skipLabel = "跳过";
   private String[] lines;
   private short[] iconFrames;
   private Font font;
   private int lineGap = 1;
   private int lineHeight;
   private int linesPerPage;
   private int topMargin = 20;
   private int indent;
   private int iconY;
   private int iconHeight;
   private int iconX;
   private int textY;
   private int lineInPage;
   private int pageIndex;
   private int charsShown;
   private int charDelay = 100;
   private int stepsPerChar;
   private String[] imagePaths;

   public TextScroller(ScriptEvent listener, String text, String[] images, short iconId) {
      this.listener = listener;
      this.iconFrames = SpriteSheet.getInstance().getPieceIds(iconId);
      this.font = LoadableScreen.normalFont;
      this.lineHeight = this.font.getHeight();
      this.indent = 10;
      this.lines = TextWrapper.wrapText(text, LoadableScreen.screenWidth - (this.indent << 1), this.font);
      // Centres the sprite's bounding box horizontally and puts its top at topMargin, correcting
      // for the sprite's minimum x and y offsets.
      this.iconX = (LoadableScreen.screenWidth - SpriteSheet.getInstance().width(this.iconFrames[0], (byte)0)) / 2 - SpriteSheet.getInstance().minX(this.iconFrames[0], (byte)0);
      this.iconY = this.topMargin - SpriteSheet.getInstance().minY(this.iconFrames[0], (byte)0);
      this.iconHeight = SpriteSheet.getInstance().height(this.iconFrames[0], (byte)0);
      this.textY = this.topMargin + this.iconHeight + this.lineHeight;
      int textBlockHeight = LoadableScreen.screenHeight - this.topMargin - this.iconHeight - (this.lineHeight << 1);
      this.linesPerPage = textBlockHeight / (this.font.getHeight() + this.lineGap);
      // Shares the spare height out as line spacing: with 200 pixels and 14-pixel lines, 200 / 15
      // gives 13 lines and (200 - 182) / 12 gives 1-pixel gaps.
      this.lineGap = (textBlockHeight - this.linesPerPage * this.font.getHeight()) / (this.linesPerPage - 1);
      int steps = 255 / this.charDelay;
      // With charDelay 100, 255 / 100 is 2, which is nonzero, so stepsPerChar becomes 3.
      // Brightness charsShown * 3 then reaches 255 after 85 ticks, and the line stays lit until
      // charsShown hits 100.
      this.stepsPerChar = 255 / this.charDelay == 0?steps:steps + 1;
      this.imagePaths = images;
      this.lineInPage = 0;
      this.charsShown = 0;
      this.pageIndex = 0;
   }

   private void finish() {
      // The flag stops later ticks or key presses from creating another GameScene or notifying the
      // listener twice.
      if (!this.finished) {
         GameCanvas.setNextScreen(new GameScene());
         this.listener.finish();
         this.finished = true;
      }

   }

   public final void keyPressed(int keyMask) {
      if ((keyMask & KeyCodes.FIRE) != 0) {
         this.finish();
      } else if ((keyMask & (KeyCodes.RIGHT | KeyCodes.DOWN)) != 0) {
         int fullLevel;
         // Jumps only to full brightness, 255 / 3 = 85; the next line still waits for tick to
         // count on to charDelay.
         if (this.charsShown < (fullLevel = 255 / this.stepsPerChar)) {
            this.charsShown = fullLevel;
         }
      }

   }

   public final void keyReleased(int keyMask) {
   }

   public final void load() {
      this.progress = 50;
      if (!SpriteSheet.getInstance().isLoaded()) {
         SpriteSheet.getInstance().loadImageNames(GarreDorMidlet.getInputStream(GameCanvas.resourcePath + "map/picList.bin"));
         SpriteSheet.getInstance().load(GarreDorMidlet.getInputStream(GameCanvas.resourcePath + "map/data.bin"));
      }

      String path = GameCanvas.resourcePath + "map/image/";
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < this.imagePaths.length; ++i) {
         // One buffer is reused, cleared and refilled with the base folder plus each name.
         buffer.delete(0, buffer.length());
         buffer.append(path);
         buffer.append(this.imagePaths[i]);
         SpriteSheet.getInstance().addImagePath(buffer.toString());
      }

      this.progress = 60;
      SpriteSheet.getInstance().loadImages();
      this.progress = 70;
      this.imagePaths = null;
   }

   public final void release() {
      SpriteSheet.getInstance().releaseImages();
      this.listener = null;
      this.lines = null;
   }

   public final void paint(Graphics g) {
      g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
      SpriteSheet.getInstance().drawPieces(g, this.iconFrames[0], this.iconX, this.iconY, (byte)0);
      g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
      g.setFont(this.font);

      // Draws the current page's lines up to the one being revealed, stopping early on the last
      // page when the text runs out.
      for(int i = 0; i <= this.lineInPage && i + this.pageIndex * this.linesPerPage < this.lines.length; ++i) {
         if (i == this.lineInPage) {
            int intensity = this.charsShown * this.stepsPerChar;
            if (intensity > 255) {
               intensity = 255;
            }

            g.setColor(intensity, intensity, intensity);
         } else {
            g.setColor(16777215);
         }

         g.drawString(this.lines[i + this.linesPerPage * this.pageIndex], this.indent, this.textY + i * (this.font.getHeight() + this.lineGap), Graphics.TOP | Graphics.LEFT);
      }

      g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
      g.setColor(255, 255, 255);
      g.drawString(this.skipLabel, LoadableScreen.screenWidth, LoadableScreen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
   }

   public final void tick() {
      if (this.charsShown < this.charDelay) {
         ++this.charsShown;
      } else if (this.lineInPage + this.pageIndex * this.linesPerPage < this.lines.length - 1) {
         // Past the last row of a page, the next page starts at row 0, which clears the earlier
         // lines from view.
         if (this.lineInPage < this.linesPerPage - 1) {
            ++this.lineInPage;
         } else {
            ++this.pageIndex;
            this.lineInPage = 0;
         }

         this.charsShown = 0;
      } else {
         this.finish();
      }

   }
}
