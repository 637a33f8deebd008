/*
 * Draws and drives a scrollable list popup, optionally headed by wrapped narrator text. One of the
 * set methods must run first: it stores the items, measures the box from the font and the screen
 * height, decides whether the scroll bar shows, opens the box and resets selection and scroll.
 * selectPrevious and selectNext then shift a highlight row inside a window of visible rows, scrolling once
 * the highlight reaches an edge. paint draws that window starting at scroll, and getSelectedIndex
 * and getSelected turn the highlight back into a list position as selection plus scroll.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ChoiceDialog extends PopupBox {
   
   private String[] items;
   
   /**
    * Row of the highlight inside the visible window, not an index into items; the list index is
    * selection + scroll.
    */
   private int selection;
   private int scroll; //Portion of the list not visible at the top.
   
   /**
    * Set by the set methods to the rows that fit between 20-pixel top and bottom margins, capped
    * at total; with narrator text, some of these rows go to the text.
    */
   private int visible; //how many items to display at once.
   private int total; //how many lines the list holds, including lines of dialog.
   
   private Font f = LoadableScreen.normalFont;
   
   /**
    * Wrapped lines shown above the items, or null when the dialog holds items only; when non-null,
    * its line count is taken out of visible in paint, selectNext and setSelectedIndex.
    */
   private String[] narratorText;
   
   /**
    * Top y of the first item row, recomputed on each paint; the highlight is drawn before that
    * recomputation, so it uses the value left by the previous paint.
    */
   private int yOffset;
   
   public final void paint(Graphics g) {
      
      // State 3 draws nothing; state 0 also draws the highlight and the box foreground; any other
      // state draws only the background and the text.
      if (state != 3) {
         box.paint(g);
         
         if (state == 0) {
            
            g.setClip(box.getX(), box.getY(), box.getWidth(), box.getHeight()); 
            
            g.setColor(0xE4D3B5);
         
            //Highlight the selected row.
            g.fillRect(box.getX(), yOffset + (selection * (1 + f.getHeight())), box.getWidth(), f.getHeight());
            
            if (state == 0) {
               box.drawOverlay(g);
            }
         }
         
         // Text is clipped to the box, so wide strings and rows past the bottom do not draw
         // outside it.
         g.setClip(box.getX(), box.getY(), box.getWidth(), box.getHeight());
         
         g.setColor(0xFEF079);
         
         g.setFont(f);
         
         //Items are anchored at the top center of each string.
         //No text wrapping.
         if (narratorText == null) {
            yOffset = box.getY();
            // Each row takes the font height plus one pixel, and row i shows items[i + scroll].
            for (int i = 0; i < visible; i++) {
               
               // Stops early when the window runs past the last item, as happens after scrolling
               // near the end of the list.
               if (i + scroll >= items.length) {
                  
                  break;
               }
               
               // selection is a row number, so it is compared with i rather than with i + scroll.
               if (selection != i) {
                  
                  g.setColor(0xFFFFFF);
                  
               } else {
                  
                  g.setColor(0x503104);
               }
              
               g.drawString(items[i + scroll], box.getX() + (box.getWidth()/2), yOffset + (i * (1 + f.getHeight())), Graphics.HCENTER | Graphics.TOP);
            }
         } else {
            
            // Items start below the narrator lines: with two lines and a 15-pixel font they begin
            // 32 pixels under the box top.
            yOffset = box.getY() + (narratorText.length * (1 + f.getHeight()));
            
            // A single narrator line is centred like the items; several wrapped lines are drawn
            // left-aligned.
            if (narratorText.length == 1) {
               
               
               g.drawString(narratorText[0], box.getX() + (box.getWidth()/2), box.getY(), Graphics.HCENTER | Graphics.TOP);
               
            } else {
               
               //Print the narratorText lines
               for (int i = 0; i < narratorText.length; i++) {
               
               
                  g.drawString(narratorText[i], box.getX(), box.getY() + (i * (1 + f.getHeight())), Graphics.LEFT | Graphics.TOP);

               }
            }
            
            //Print the items in the list
            
            for (int i = 0; i < (visible - narratorText.length); i++) {
               
               // Only visible minus the narrator line count rows remain for items.
               if (i + scroll >= items.length) {
                  
                  break;
               }
               
               if (selection != i) {
                  
                  g.setColor(0xFFFFFF);
                  
               } else {
                  
                  g.setColor(0x503104);
                  
               }
               
               g.drawString(items[i + scroll], box.getX() + (box.getWidth()/2), yOffset + (i * (1 + f.getHeight())), Graphics.HCENTER | Graphics.TOP); 
               
            }
         }  
      }   
   }
   
   public final void selectPrevious() {
      
      // The highlight moves first; the window scrolls back only when the highlight is on the top
      // row, and at list index 0 nothing changes.
      if (selection > 0) {
         
         selection--;
         
      } else if (scroll > 0){
         
         scroll--;
      }
   }
   
   public final void selectNext() {
      
      // Nothing happens on the last item. Otherwise the highlight moves down to the last window
      // row, then the window scrolls: with 10 items and 4 rows, selection 3 and scroll 0 become
      // scroll 1, list index 4.
      if ((selection + scroll) < (items.length - 1)) {
         
         if (narratorText == null) {
            
            if (selection < visible - 1) {
               
               selection++;
               
            } else {
               
               scroll++;
            }
        
         } else {
            
            // With narrator text, the last item row is visible minus the narrator lines minus one.
            if (selection < visible - narratorText.length - 1) {
               
               selection++;
            } else {
               
               scroll++;
            }
         }
      }
   }
   
   public final void setSelectedIndex(int index) {
      
      // Indices inside the first window scroll back to the top and move the highlight there; later
      // ones set scroll to index minus the last item row's number and put the highlight on that row.
      if (narratorText != null) {
         
         if (index >= visible - narratorText.length) {
            
            scroll = index - (visible - narratorText.length - 1);
            
            selection = visible - narratorText.length - 1;
            
         } else {
            
            selection = index;
            
            scroll = 0;
         }
         
      } else {
         
         if (index >= visible) {
            
            scroll = index - (visible - 1);
            
            selection = visible - 1;
            
         } else {
            
            selection = index;
            
            scroll = 0;
         }  
      }
   }
   
   public final int getSelectedIndex() {
      
      // Converts the window row back to a list index.
      return selection + scroll;
   }
   
   public final String getSelected() {
      
      // With an empty items array this throws, since the index is never below 0.
      return items[selection + scroll];
   }
   
   public final void show(String text, String[] items) {
      
      final int EDGE_WIDTH = 20;
      
      final int EDGE_HEIGHT = 20;
      
      // Text wraps to the screen width less a 20-pixel margin on each side, for example 240 - 40 =
      // 200 pixels.
      int width = LoadableScreen.screenWidth - (2 * EDGE_WIDTH);
      
      narratorText = TextWrapper.wrapText(text, width, f);
      
      this.items = items;
      
      selection = 0;
      
      // width is reused for the box width and is cleared before measuring.
      width = 0;
      
      //Single-character text: fit the width to the widest string.
      
      if (text.length() == 1) {
         
         // With one-character text the box is only as wide as the widest item or the first
         // narrator line; otherwise it takes the full wrapped width.
         for (int i = 0; i < items.length; i++) {
         
            int sw = f.stringWidth(items[i]);
         
            if (width < sw) {
            
               width = sw;
            }
         }
         
         int sw = f.stringWidth(narratorText[0]);
         
         if (width < sw) {
            
            width = sw;
         }
         
      } else {
         
         width = (LoadableScreen.screenWidth - (2 * EDGE_WIDTH)); 
      }
      
      // Narrator lines count as rows, so total includes them.
      total = items.length + narratorText.length;
      
      
      // Rows fit by height: with a 320-pixel screen and a 15-pixel font, (320 - 40) / 16 = 17.
      visible = (LoadableScreen.screenHeight - (2 * EDGE_HEIGHT))/(1 + f.getHeight());
      
      
      //There are more lines than can fit on screen. Enable the scroll bar.
      if (visible < total) {
         
         // More rows than fit: the box keeps visible rows and shows the scroll bar at position 0.
         box.setScrollbarEnabled(true);
         
         box.setValue(0);
         
      } else {
         
         //There are fewer items than what can be displayed. Reduce the box size 
         
         visible = total; 
         
         // With visible cut to total, the height passed to open fits the rows exactly: 5 rows of a
         // 15-pixel font give 5 * 15 + 4 gaps = 79 pixels.
         box.setScrollbarEnabled(false);
         
      } 
      
      //height = rows of text plus one pixel between each row.
      super.open(width, (visible * f.getHeight()) + (visible - 1));
      
      // scroll is reset after the box opens; selection was reset earlier, so both start at the
      // first item.
      scroll = 0;
      
   }
   
   /**
    * Items only: clears the narrator text and sizes the box to the widest item, with no horizontal
    * margin.
    */
   public final void setItems(String[] items) {
      
      narratorText = null;
      
      this.items = items;
      
      selection = 0;
      
      int width = 0;
      
      for (int i = 0; i < items.length; i++) {
         
         int sw = f.stringWidth(items[i]);
         
         if (width < sw) {
            
            width = sw;
         }
      }
      
      total = items.length;
      
      final int EDGE_HEIGHT = 20;
      
      visible = (LoadableScreen.screenHeight - (2 * EDGE_HEIGHT))/(1 + f.getHeight());
      
      //There are more lines than can fit on screen. Enable the scroll bar.
      if (visible < total) {
         
         box.setScrollbarEnabled(true);
         
         box.setValue(0);
         
      } else {
         
         //There are fewer items than what can be displayed. Reduce the box size 
         
         visible = total;
         
         box.setScrollbarEnabled(false);
         
      } 
      
      //height = rows of text plus one pixel between each row.
      super.open(width, (visible * f.getHeight()) + (visible - 1));
      
      scroll = 0;
                     
   }
   
   /**
    * Measures the list like setItems, but opens it through openAt, passing the measured size
    * together with the caller's width and height.
    */
   public final void setItemsInBounds(String[] items, int width, int height) {
      
      narratorText = null;
      
      this.items = items;
      
      selection = 0;
      
      int w = 0;
      
      for (int i = 0; i < items.length; i++) {
         
         int sw = f.stringWidth(items[i]);
         
         if (w < sw) {
            
            w = sw;
         }
      }
      
      total = items.length;
      
      final int EDGE_HEIGHT = 20;
      
      visible = (LoadableScreen.screenHeight - (2 * EDGE_HEIGHT))/(1 + f.getHeight());
      
      //There are more lines than can fit on screen. Enable the scroll bar.
      if (visible < total) {
         
         box.setScrollbarEnabled(true);
         
         box.setValue(0);
         
      } else {
         
         //There are fewer items than what can be displayed. Reduce the box size 
         
         visible = total;
         
         box.setScrollbarEnabled(false);
         
      } 
      
      //height = rows of text plus one pixel between each row.
      int h = (visible * f.getHeight()) + (visible - 1);
      
      scroll = 0;
      
      super.openAt(w, h, width, height);
   }
}
