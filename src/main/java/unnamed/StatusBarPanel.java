/*
 * Draws the strip at the bottom of the battle screen: a framed panel as wide as the screen, split
 * into three cells with backgrounds and dividers. Each cell holds one character's HP and MP bars,
 * numbers and sprite. In player mode the cells show heroes from EventManager, and highlight(index)
 * marks one with a tinted cell and a cursor. Otherwise they show BattleController's front row,
 * with a rage gauge that flashes an icon at 100. loadImages must run before drawPanel, because the
 * images it fills are static and shared by every instance.
 */
package unnamed;

import garredor.GarreDorMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusBarPanel {
   private static Image cornerImage;
   private static Image barImage;
   private static int barWidth;
   private static int barHeight;
   /**
    * loadImages replaces this with half the width of the HP/MP image, which is the width of one of
    * its two icons; clipHeight becomes the image's height.
    */
   private static int halfWidth = 13;
   private static int clipHeight = 13;
   private static final int[] edgeColors = new int[]{16777215, 0};
   /**
    * Gradient pairs: entry 0 colours the MP bar, entry 1 the HP bar and entry 2 the rage gauge.
    */
   private static final int[][] levelColors = new int[][]{{40191, 3236863}, {16734810, 15335424}, {6553443, 52736}};
   private int iconGap = 2;
   private int barThickness = 4;
   private int fillFrame;
   private static Image[] fillImages;
   /**
    * Climbs to maxFill, then alternates between maxFill - 1 and maxFill, toggling fillFrame on
    * every step down.
    */
   private int pulseCounter;
   private int maxFill = 5;
   private static DigitDrawer numberDrawer;
   private int rowHeight = 6;
   private int pulseGap = 2;
   private FrameWidget panel;
   private boolean playerMode = true;
   private boolean highlighted = false;
   private int selectedIndex;

   public StatusBarPanel(boolean isPlayerMode) {
      this.playerMode = isPlayerMode;
      this.panel = new FrameWidget(3, 0, 1);
      this.panel.setWidth(LoadableScreen.screenWidth);
      this.panel.layoutHeight(63);
      this.panel.setX(0);
      this.panel.setY(LoadableScreen.screenHeight - this.panel.getHeight());
      if (!isPlayerMode) {
         this.fillFrame = 0;
         this.pulseCounter = 0;
      }

   }

   public final void highlight(int index) {
      this.highlighted = true;
      this.selectedIndex = index;
   }

   public final void clearHighlight() {
      this.highlighted = false;
      this.selectedIndex = 0;
   }

   public static void loadImages() throws IOException {
      FrameWidget.loadImages();
      if (SpeechBubble.bubbleImage == null) {
         SpeechBubble.bubbleImage = Image.createImage("/resources/inter/frame/b/bg2.png");
      }

      if (barImage == null) {
         barImage = Image.createImage("/resources/inter/HpMp.png");
         barWidth = barImage.getWidth();
         barHeight = barImage.getHeight();
         halfWidth = barWidth / 2;
         clipHeight = barHeight;
      }

      if (fillImages == null) {
         fillImages = new Image[2];
         fillImages[0] = Image.createImage("/resources/inter/angry.png");
         // The second rage icon is the same PNG with one palette colour swapped, so the flash
         // alternates between two colourings.
         int[] src = new int[]{16771584};
         int[] dst = new int[]{16724257};
         byte[] originalBytes = PngPatcher.readFully(GarreDorMidlet.getInputStream("/resources/inter/angry.png"));
         byte[] recoloredBytes = PngPatcher.patchPalette(originalBytes, src, dst);
         fillImages[1] = Image.createImage(recoloredBytes, 0, recoloredBytes.length);
      }

      if (numberDrawer == null) {
         numberDrawer = new DigitDrawer(Image.createImage("/resources/inter/number/numValue.png"));
      }

      if (cornerImage == null) {
         cornerImage = Image.createImage("/resources/inter/divideCorner.png");
      }

      if (BattleScreen.cursorImage == null) {
         BattleScreen.cursorImage = Image.createImage("/resources/inter/cursor.png");
      }

   }

   public final FrameWidget getPanel() {
      return this.panel;
   }

   private void drawEntry(Graphics graphics, int glyphId, int hp, int maxHp, int mp, int maxMp, int offsetX, int offsetY, int entryWidth, int entryHeight, boolean highlighted) {
      for(int i = 0; i < 2; ++i) {
         int maxValue;
         int value;
         if (i == 1) {
            maxValue = maxHp;
            value = hp;
         } else {
            maxValue = maxMp;
            value = mp;
         }

         // Bar 0 (MP) sits on the bottom row of the entry, and bar 1 (HP) sits one bar-plus-icon
         // row above it. Each bar has its icon and number above it.
         int barY = offsetY + entryHeight - this.rowHeight - i * (this.rowHeight + barHeight + 1);
         int barX = offsetX + this.pulseGap;
         int barLength = entryWidth - (this.pulseGap << 1);
         int lightColor = edgeColors[0];
         int darkColor = edgeColors[1];
         int topColor = levelColors[i][0];
         int bottomColor = levelColors[i][1];
         graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
         graphics.setColor(darkColor);

         for(int k = 0; k < 3; ++k) {
            // These dark rectangles shrink in width as they grow in height, which rounds the bar's
            // ends. With rowHeight 6 they are 2, 4 and 6 pixels tall, and the light ones below
            // inset the outline by one pixel.
            graphics.fillRect(barX + k, barY + 2 - k, barLength - k * 2, this.rowHeight - (2 - k << 1));
         }

         graphics.setColor(lightColor);

         for(int k = 0; k < 2; ++k) {
            graphics.fillRect(barX + 1 + k, barY + 2 - k, barLength - 2 - k * 2, this.rowHeight - (2 - k << 1));
         }

         // Fill width scales the inner trough by value / maxValue: a 50-wide bar has a 46-pixel
         // trough, so 30 of 60 fills 23.
         int fill = FixedMath.roundFixed(FixedMath.multiply(FixedMath.toFixed(barLength - 4), FixedMath.divide(FixedMath.toFixed(value), FixedMath.toFixed(maxValue))));
         graphics.setColor(darkColor);
         graphics.fillRect(barX + 2, barY + 2, barLength - 4, this.rowHeight - 4);
         graphics.setColor(topColor);
         graphics.fillRect(barX + 2, barY + 2, fill, this.rowHeight - 4);
         graphics.setColor(bottomColor);
         // The second colour starts one pixel lower, leaving a one-pixel top stripe in the first
         // colour.
         graphics.fillRect(barX + 2, barY + 3, fill, this.rowHeight - 5);
         int iconY = barY - barHeight;
         // both bar icons share one image, one per half
         graphics.setClip(barX, iconY, halfWidth, clipHeight);
         if (i == 1) {
            graphics.drawImage(barImage, barX, iconY, Graphics.TOP | Graphics.LEFT);
         } else {
            // The clip window shows one icon. Drawn at barX, the image exposes its left half for
            // HP; shifted left by halfWidth, it exposes its right half for MP.
            graphics.drawImage(barImage, barX - halfWidth, iconY, Graphics.TOP | Graphics.LEFT);
         }

         int numberX = barX + halfWidth + 1;
         int numberY = barY - numberDrawer.getDigitHeight();
         numberDrawer.drawNumber(graphics, numberX, numberY, value, Graphics.TOP | Graphics.LEFT);
      }

      // The sprite is anchored at the cell's right edge. When highlighted, the cursor is drawn one
      // sprite width to the left of that point.
      int spriteX = offsetX + entryWidth;
      int spriteY = offsetY;
      SpriteSheet.getInstance().drawPieces(graphics, glyphId, spriteX, spriteY, (byte)0);
      if (highlighted) {
         graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
         int cursorX = spriteX - SpriteSheet.getInstance().width(glyphId, (byte)0);
         int cursorY = spriteY + (SpriteSheet.getInstance().height(glyphId, (byte)0) - BattleScreen.cursorHeight) / 2;
         graphics.drawImage(BattleScreen.cursorImage, cursorX, cursorY, Graphics.VCENTER | Graphics.RIGHT);
      }

   }

   public final void drawPanel(Graphics g) {
      this.panel.paint(g);
      // Width of each of three cells inside the side insets: a 240-wide panel with an inset of 4
      // on each side gives 232 / 3 = 77.
      int cellWidth = (this.panel.getWidth() - (FrameWidget.getBorderCount() << 1)) / 3;
      if (this.highlighted) {
         g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
         g.setColor(14996405);
         g.fillRect(this.panel.getX() + FrameWidget.getBorderCount() + this.selectedIndex * cellWidth, this.panel.getY() + 3, cellWidth, this.panel.getHeight() - (FrameWidget.getBorderThickness() << 1));
      }

      for(int i = 0; i < 3; ++i) {
         int cellX = this.panel.getX() + FrameWidget.getBorderCount() + i * cellWidth;
         int cellY = this.panel.getY() + FrameWidget.getBorderThickness();
         int cellHeight = this.panel.getHeight() - (FrameWidget.getBorderThickness() << 1);
         g.setClip(cellX, cellY, cellWidth, cellHeight);
         g.drawImage(SpeechBubble.bubbleImage, cellX + cellWidth / 2, cellY + cellHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      }

      g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);

      for(int i = 0; i < 2; ++i) {
         // Dividers sit on the boundaries after cells 0 and 1. Each border colour draws one
         // vertical line, starting one pixel left of the boundary, and the corner image caps the
         // top.
         int dividerX = this.panel.getX() + FrameWidget.getBorderCount() + (i + 1) * cellWidth;
         int dividerY = this.panel.getY() + FrameWidget.getBorderThickness();

         for(int n = 0; n < FrameWidget.borderColors.length; ++n) {
            g.setColor(FrameWidget.borderColors[n]);
            g.drawLine(dividerX - 1 + n, dividerY, dividerX - 1 + n, dividerY + this.panel.getHeight() - 6);
         }

         g.drawImage(cornerImage, dividerX, dividerY, Graphics.TOP | Graphics.HCENTER);
      }

      if (this.playerMode) {
         // Hero i goes into cell i; the selected flag puts the cursor only beside the highlighted
         // hero.
         for(int i = 0; i < EventManager.getInstance().getHeroCount(); ++i) {
            int entryX = this.panel.getX() + 3 + i * cellWidth;
            Hero hero = EventManager.getInstance().getHero(i);
            boolean selected;
            if (this.highlighted && this.selectedIndex == i) {
               selected = true;
            } else {
               selected = false;
            }

            this.drawEntry(g, hero.getDefenseSprite(), hero.getCurrentHp(), hero.getMaxHp(), hero.getCurrentMp(), hero.getMaxMp(), entryX, this.panel.getInnerY(), cellWidth, this.panel.getInnerHeight(), selected);
         }

         if (this.highlighted) {
            return;
         }
      } else {
         Actor[] actors = BattleController.getInstance().getFrontRow();

         for(int i = 0; i < actors.length; ++i) {
            Actor actor;
            // An empty front-row slot leaves its cell without bars.
            if ((actor = actors[i]) != null) {
               int entryX = this.panel.getX() + 3 + i * cellWidth;
               this.drawEntry(g, actor.getLeftSprite(), actor.getHp(), actor.getMaxHp(), actor.getMp(), actor.getMaxMp(), entryX, this.panel.getInnerY(), cellWidth, this.panel.getInnerHeight(), false);
               // rage gauge, flashing an icon when full
               int rage = actor.getRage();
               short sprite = actor.getLeftSprite();
               int entryY = this.panel.getInnerY();
               int rageX = entryX + this.iconGap;
               // The gauge spans the cell minus a gap on each side and the width of the actor's
               // sprite.
               int rageWidth = cellWidth - (this.iconGap << 1) - SpriteSheet.getInstance().width(sprite, (byte)0);
               int rageY = entryY + fillImages[0].getHeight() / 2;
               g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
               g.setColor(0);
               g.fillRect(rageX, rageY, rageWidth, this.barThickness);
               // Fill is (rageWidth - 2) * rage / 100 inside the one-pixel border, so rage 50 in a
               // 42-wide gauge fills 20.
               int fill = FixedMath.roundFixed(FixedMath.multiply(FixedMath.toFixed(rageWidth - 2), FixedMath.divide(FixedMath.toFixed(rage), FixedMath.toFixed(100))));

               for(int n = 0; n < levelColors[2].length; ++n) {
                  g.setColor(levelColors[2][n]);
                  // Each gradient colour starts one pixel lower and is one pixel shorter, layering
                  // the two tones.
                  g.fillRect(rageX + 1, rageY + 1 + n, fill, this.barThickness - 2 - n);
               }

               if (rage == 100) {
                  // Every full-rage actor advances this one shared counter on each draw. After the
                  // first five steps, the icon colouring flips on every second step.
                  if (this.pulseCounter < this.maxFill) {
                     ++this.pulseCounter;
                  } else {
                     --this.pulseCounter;
                     this.fillFrame = ++this.fillFrame % 2;
                  }

                  g.drawImage(fillImages[this.fillFrame], rageX, rageY + this.barThickness / 2, Graphics.VCENTER | Graphics.LEFT);
               }
            }
         }
      }

   }
}
