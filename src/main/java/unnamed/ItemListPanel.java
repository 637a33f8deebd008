/*
 * Pop-up list with a title header, a list of entry names and counts, and a description strip for
 * the selected entry. setItems loads the array, resets the selection and opens the popup. update
 * then places the three frames inside the popup box, and drawPanel paints them. The selection is
 * stored as a visible row plus the index of the first visible entry, so selectPrev and selectNext
 * move the highlight inside the window and scroll the window only at its edges, refreshing the
 * scrollbar and the description.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ItemListPanel extends PopupBox {
   private FrameWidget headerBar;
   private FrameWidget listBar;
   private ScrollingText descPanel;
   private LayerEntry[] items;
   /**
    * Ranges from 0 to visibleRows - 1; the selected entry is items[topIndex + selectedRow].
    */
   private int selectedRow;
   private int topIndex;
   private int visibleRows;
   private int rowGap;
   private Font font;
   private Font titleFont;
   private String title;
   private int headerHeight;
   private int descHeight;

   public ItemListPanel() {
      this.rowGap = 1;
      this.title = "物品";
      this.font = LoadableScreen.normalFont;
      this.titleFont = LoadableScreen.boldFont;
      this.descPanel = new ScrollingText(true);
      this.descPanel.layoutHeight(this.font.getHeight());
      this.descHeight = this.descPanel.getHeight();
      this.listBar = new FrameWidget(1, 0, 0);
      this.headerBar = new FrameWidget(0, 1, 0);
      this.headerBar.layoutHeight(this.titleFont.getHeight() + 4);
      this.headerHeight = this.headerBar.getHeight();
      // Sizes the frames for a 240-high popup only to measure how many rows fit in the list area.
      // The heights go back to 0 below, and update later sets the real sizes from the box.
      this.listBar.layoutHeight(180 + 60 - this.descPanel.getHeight() - this.headerBar.getHeight());
      int availableHeight = this.listBar.getInnerHeight();
      this.visibleRows = availableHeight / (this.font.getHeight() + this.rowGap);
      // Spreads the leftover pixels over the gaps between rows: with 150 pixels and a 14-pixel
      // font, 150 / 15 gives 10 rows and (150 - 140) / 9 gives a gap of 1.
      this.rowGap = (availableHeight - this.visibleRows * this.font.getHeight()) / (this.visibleRows - 1);
      this.descPanel.layoutHeight(0);
      this.headerBar.layoutHeight(0);
      this.listBar.layoutHeight(0);
   }

   public final void selectPrev() {
      if (this.items.length > 0) {
         if (this.selectedRow > 0) {
            --this.selectedRow;
         } else if (this.topIndex > 0) {
            --this.topIndex;
            if (this.items.length > this.visibleRows) {
               this.updateScroll();
            }
         }

         this.descPanel.setWrappedText(this.items[this.selectedRow + this.topIndex].getOwner().getDescription());
      }
   }

   public final void selectNext() {
      // Stops at the last entry; on the bottom row the window scrolls down while the highlight
      // stays put.
      if (this.items.length > 0 && this.selectedRow + this.topIndex < this.items.length - 1) {
         if (this.selectedRow < this.visibleRows - 1) {
            ++this.selectedRow;
         } else {
            ++this.topIndex;
         }

         if (this.items.length > this.visibleRows) {
            this.updateScroll();
         }

         this.descPanel.setWrappedText(this.items[this.selectedRow + this.topIndex].getOwner().getDescription());
      }
   }

   public final int getSelectedIndex() {
      return this.selectedRow + this.topIndex;
   }

   public final void drawPanel(Graphics g) {
      this.headerBar.paint(g);
      g.setClip(this.headerBar.getInnerX(), this.headerBar.getInnerY(), this.headerBar.getInnerWidth(), this.headerBar.getInnerHeight());
      g.setFont(this.titleFont);
      if (this.title != null) {
         TextOutliner.drawOutlinedString(g, this.title, this.headerBar.getInnerX() + this.headerBar.getInnerWidth() / 2, this.headerBar.getInnerY() + (this.headerBar.getInnerHeight() - this.titleFont.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER, 16707705, 5647106);
      }

      this.listBar.paint(g);
      if (BattleScene.bgImage != null) {
         // Clips to the frame minus its borders so the centred background image stays inside the
         // list frame.
         g.setClip(this.listBar.getX() + FrameWidget.getBorderCount(), this.listBar.getY() + FrameWidget.getBorderThickness(), this.listBar.getWidth() - (FrameWidget.getBorderCount() << 1), this.listBar.getHeight() - (FrameWidget.getBorderThickness() << 1));
         g.drawImage(BattleScene.bgImage, this.listBar.getX() + this.listBar.getWidth() / 2, this.listBar.getY() + this.listBar.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
      }

      this.listBar.drawOverlay(g);
      g.setClip(this.listBar.getX() + FrameWidget.getBorderCount(), this.listBar.getY() + FrameWidget.getBorderThickness(), this.listBar.getWidth() - (FrameWidget.getBorderCount() << 1), this.listBar.getHeight() - (FrameWidget.getBorderThickness() << 1));
      if (this.items.length > 0) {
         g.setColor(11694880);
         // Highlight bar on the selected row, using the same row pitch of font height plus rowGap
         // as the text below.
         g.fillRect(this.listBar.getInnerX(), this.listBar.getInnerY() + this.selectedRow * (this.font.getHeight() + this.rowGap), this.listBar.getInnerWidth(), this.font.getHeight());
      }

      g.setFont(this.font);

      for(int i = 0; i < this.visibleRows && i + this.topIndex < this.items.length; ++i) {
         int rowY = this.listBar.getInnerY() + i * (this.font.getHeight() + this.rowGap);
         if (this.selectedRow != i) {
            g.setColor(5255428);
         } else {
            g.setColor(16707705);
         }

         // A null entry or owner leaves its row blank but still takes a slot.
         if (this.items[i + this.topIndex] != null && this.items[i + this.topIndex].getOwner() != null) {
            g.drawString(this.items[i + this.topIndex].getOwner().getName(), this.listBar.getInnerX(), rowY, Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(this.items[i + this.topIndex].getCount()), this.listBar.getInnerX() + this.listBar.getInnerWidth(), rowY, Graphics.TOP | Graphics.RIGHT);
         }
      }

      this.descPanel.paint(g);
   }

   public final void setItems(LayerEntry[] newItems) {
      this.items = newItems;
      this.topIndex = 0;
      this.selectedRow = 0;
      if (this.items.length > this.visibleRows) {
         this.listBar.setScrollbarEnabled(true);
         this.updateScroll();
      } else {
         this.listBar.setScrollbarEnabled(false);
      }

      if (this.items.length > 0) {
         // Wraps the description at width 180, the same width passed to open, then sets the panel
         // back to the box's current inner width.
         this.descPanel.layoutWidth(180);
         this.descPanel.setWrappedText(this.items[this.selectedRow + this.topIndex].getOwner().getDescription());
         this.descPanel.layoutWidth(this.box.getInnerWidth());
      } else {
         this.descPanel.setWrappedText(null);
      }

      super.open(180, 240);
   }

   private void updateScroll() {
      // Scrollbar position as a percentage of how far the window has scrolled: 15 entries, 10 rows
      // and topIndex 2 give 100 * 2 / 5 = 40. It is only called when there are more entries than
      // rows, so the divisor is positive.
      this.listBar.setValue(FixedMath.roundFixed(FixedMath.multiply(FixedMath.toFixed(100), FixedMath.divide(FixedMath.toFixed(this.topIndex), FixedMath.toFixed(this.items.length - this.visibleRows)))));
   }

   public final void update() {
      super.update();
      this.headerBar.layoutWidth(this.box.getInnerWidth());
      // Header and description each get their natural height but at most a third of the box
      // height, so a 60-high box caps them at 20. The list fills what remains between them.
      if (this.box.getHeight() / 3 > this.headerHeight) {
         this.headerBar.setHeight(this.headerHeight);
      } else {
         this.headerBar.setHeight(this.box.getHeight() / 3);
      }

      this.headerBar.setX(this.box.getX());
      this.headerBar.setY(this.box.getY());
      this.descPanel.layoutWidth(this.box.getInnerWidth());
      if (this.box.getHeight() / 3 > this.descHeight) {
         this.descPanel.setHeight(this.descHeight);
      } else {
         this.descPanel.setHeight(this.box.getHeight() / 3);
      }

      this.descPanel.setX(this.box.getX());
      this.descPanel.setY(this.box.getY() + this.box.getHeight() - this.descPanel.getHeight());
      this.listBar.setWidth(this.box.getWidth());
      this.listBar.setHeight(this.box.getHeight() - this.descPanel.getHeight() - this.headerBar.getHeight());
      this.listBar.setX(this.box.getX());
      this.listBar.setY(this.box.getY() + this.headerBar.getHeight());
   }
}
