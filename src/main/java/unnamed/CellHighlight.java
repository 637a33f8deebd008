/*
 * Draws a pulsing pair of ellipses that marks a half-tile cell on the map, and carries the
 * destination map, position and facing that the cell leads to. The constructor places it in
 * pixels, and each draw call both paints it and advances the pulse animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CellHighlight extends Sprite {
   private short gridX;
   private short gridY;
   private short destX;
   private short destY;
   private String targetMap;
   private byte facing;
   /**
    * Cell size is read from the current map on the first construction only and is then shared by
    * every later instance.
    */
   private static int cellWidth = -1;
   private static int cellHeight = -1;
   private int pulse;
   private int pulseStep = 1;
   private int pulseMax = 2;
   private int pulseTimer = 0;
   private boolean active;

   public CellHighlight(short gridX, short gridY, short destX, short destY, String targetMap, byte facing, boolean active) {
      this.gridX = gridX;
      this.gridY = gridY;
      this.destX = destX;
      this.destY = destY;
      this.targetMap = targetMap;
      this.facing = facing;
      this.active = active;
      if (cellWidth == -1) {
         cellWidth = MapRenderer.getInstance().getMap().getTileWidth();
      }

      if (cellHeight == -1) {
         cellHeight = MapRenderer.getInstance().getMap().getTileHeight();
      }

      // Grid coordinates count half tiles: with 16-pixel tiles, gridX 5 gives x = 5*16/2 = 40.
      this.x = gridX * cellWidth / 2;
      this.y = gridY * cellHeight / 2;
   }

   public final boolean isActive() {
      return this.active;
   }

   public final void draw(Graphics graphics, int left, int top) {
      int halfWidth = cellWidth / 2;
      int halfHeight = cellHeight / 2;
      // The clip reaches 4 pixels past the cell so the outer arc is not cut off; that arc is inset
      // by pulse-1, so it starts one pixel outside the cell when pulse is 0.
      graphics.setClip(left - 4, top - 4, halfWidth + 8, halfHeight + 8);
      graphics.setColor(9539944);
      graphics.drawArc(left + this.pulse - 1, top + this.pulse - 1, halfWidth - (this.pulse - 1 << 1), halfHeight - (this.pulse - 1 << 1), 0, 360);
      graphics.setColor(16777164);
      graphics.drawArc(left + this.pulse, top + this.pulse, halfWidth - (this.pulse << 1), halfHeight - (this.pulse << 1), 0, 360);
      // The pulse moves one step every third call, as the timer counts 0, 1, 2. It bounces between
      // 0 and 2 in the order 0, 1, 2, 1, 0, 1 and so on.
      if (this.pulseTimer < this.pulseMax) {
         ++this.pulseTimer;
      } else {
         if (this.pulseStep > 0) {
            if (this.pulse == 2) {
               this.pulseStep = -1;
            }
         } else if (this.pulse == 0) {
            this.pulseStep = 1;
         }

         this.pulse += this.pulseStep;
         this.pulseTimer = 0;
      }

   }

   public final String getTargetMap() {
      return this.targetMap;
   }

   public final short getDestX() {
      return this.destX;
   }

   public final short getDestY() {
      return this.destY;
   }

   public final short getGridX() {
      return this.gridX;
   }

   public final short getGridY() {
      return this.gridY;
   }

   public final byte getFacing() {
      return this.facing;
   }

   public final int getWidth() {
      return cellWidth / 2;
   }

   public final int getHeight() {
      return cellHeight / 2;
   }

   public final int getAnchorX() {
      return 0;
   }

   public final int getAnchorY() {
      return 0;
   }
}
