/*
 * Runs a two-tab shop screen that outside code drives through paint and handleKey between enter
 * and exit. Tab 0 lists the event's items with their price and owned count. Tab 1 lists the
 * player's entries at half price with their count. Keys move a window of rowCount rows, whose
 * first entry is listOffset and whose highlighted row is focus. Confirming opens a choice dialog
 * whose buy or sell outcome reloads the lists and the gold text.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import event.ItemListEvent;

public final class ShopScreen {
	
	/**
	 * Non-null only between enter and exit; isActive and the back key's finish call depend on it.
	 */
	private ItemListEvent evt;

	//display/rendering
	private Image img_bg;
	private FrameWidget[] tabs;
	/**
	 * Frame of the selected tab, drawn over the tab row and moved sideways by the tab index.
	 */
	private FrameWidget grpTitle;
	private FrameWidget grpList;
	private ScrollingText grpDesc;
	private FrameWidget grpCurrency;
	private MessageBox popup;

	/**
	 * Index 0 is the buy tab and index 1 the sell tab, matching the tabIndex checks throughout.
	 */
	private String[] titles = { "买", "卖" };
	private int rowCount;
	private int listOffset;
	// vertical gap between two list rows
	private int rowHeight;
	private byte tabIndex;

	//state/interaction
	private int focus;
	private Entity[] inventory;
	/**
	 * Parallel to inventory: entry i is how many of shop item i the player holds, drawn in
	 * brackets.
	 */
	private int[] ownedCounts;
	private SlotHolder[] playerInventory;
	
	private Inventory player;
	
	private Font fontTab, fontCurrency, fontList, fontDesc, fontTitle;
	
	private String goldText;
	private String goldLabel = "金钱";
	
	/**
	 * Reused on each paint to build a row's right-hand text, e.g. price 50 and count 2 give 50(2).
	 */
	private StringBuffer _buffer;
	private char[] quantFormat = { '(', ')' };
	private String msgLowCash = "金钱不足";
	private String msgBought = "购买成功";
	
	private ChoiceDialog choice;
	/**
	 * handleKey compares the selected label with entries 1 and 2 to choose between buying and
	 * selling.
	 */
	private final String[] CHOICES_TITLE = { "返回", "购买", "贩卖" };
	private final String[][] CHOICES = { { CHOICES_TITLE[0], CHOICES_TITLE[1] }, { CHOICES_TITLE[0], CHOICES_TITLE[2] } };
	
	private static ShopScreen instance = new ShopScreen();
	
	public static ShopScreen getInstance() {
		return instance;
	}
	
	private void initInventories() {
		inventory = evt.getItems();
		playerInventory = player.getAllEntries();
		// Recounted after every buy or sell so the bracketed owned counts stay current.
		ownedCounts = player.countByType(inventory);
	}
	
	private void updateInventories() {
		goldText = String.valueOf(player.getGold());
	}
		
	private void resetSelection() {
		// Slides the title frame onto the chosen tab, e.g. tab 1 sits at x equal to one tab width.
		grpTitle.setX(tabIndex * grpTitle.getWidth());
		focus = 0;
		listOffset = 0;
		
		if(tabIndex == 0) {
			if(inventory.length > rowCount) {
				grpList.setScrollbarEnabled(true);
				updateScroll();
			}
			else
				grpList.setScrollbarEnabled(false);
			
			// The buy list is read at index 0 without a length check, so it must hold at least one
			// item.
			grpDesc.setWrappedText(inventory[focus + listOffset].getDescription());
		}
		else {
			if(playerInventory.length > rowCount) {
				grpList.setScrollbarEnabled(true);
				updateScroll();
			}
			else
				grpList.setScrollbarEnabled(false);
			
			// An empty sell list leaves the previous description in place.
			if(playerInventory.length > 0)
				grpDesc.setWrappedText(playerInventory[focus + listOffset].getDetail().getDescription());
		}
	}
	
	private void updateScroll() {
		if(tabIndex == 0) {
			// The scrollbar value is listOffset / (length - rowCount) as a percentage, computed in
			// fixed point and rounded; e.g. 10 items, 4 rows and listOffset 3 give 3 / 6 = 0.5, so
			// 50.
			if(inventory.length > rowCount)
				grpList.setValue(FixedMath.roundFixed(FixedMath.multiply(FixedMath.toFixed(100), FixedMath.divide(FixedMath.toFixed(listOffset), FixedMath.toFixed(inventory.length - rowCount)))));
		}
		else {
			if(playerInventory.length > rowCount)
				grpList.setValue(FixedMath.roundFixed(FixedMath.multiply(FixedMath.toFixed(100), FixedMath.divide(FixedMath.toFixed(listOffset), FixedMath.toFixed(playerInventory.length - rowCount)))));
		}
	}
	
	public final void enter(ItemListEvent e) {
		evt = e;
		
		fontTab = LoadableScreen.normalFont;
		fontCurrency = LoadableScreen.smallFont;
		fontList = LoadableScreen.smallFont;
		fontDesc = LoadableScreen.smallFont;
		fontTitle = LoadableScreen.boldFont;
		_buffer = new StringBuffer();
		
		final int TAB_WIDTH = LoadableScreen.screenWidth / titles.length;
		final int TAB_HEIGHT = fontTab.getHeight();
		grpTitle = new FrameWidget(0, 1, 0); 
		grpTitle.setWidth(TAB_WIDTH);
		grpTitle.layoutHeight(fontTitle.getHeight() + 4);
		grpTitle.setX(tabIndex * TAB_WIDTH);
		grpTitle.setY(0);
		tabs = new FrameWidget[titles.length];
			
		for(int i = 0; i < titles.length; i++) {
			tabs[i] = new FrameWidget(0, 0, 0);
			tabs[i].setWidth(TAB_WIDTH);
			tabs[i].layoutHeight(TAB_HEIGHT);
			tabs[i].setX(i * TAB_WIDTH);
			// Tabs are aligned to the bottom edge of the title frame, which paint draws over them.
			tabs[i].setY(grpTitle.getHeight() - tabs[i].getHeight());
		}
		
		final int BAR_HEIGHT = fontCurrency.getHeight();
		grpCurrency = new FrameWidget(2, 0, 0);
		grpCurrency.setX(0);
		grpCurrency.setY(grpTitle.getHeight());
		grpCurrency.setWidth(LoadableScreen.screenWidth);
		grpCurrency.layoutHeight(BAR_HEIGHT);
		
		grpDesc = new ScrollingText(true);
		final int DESC_HEIGHT = fontDesc.getHeight();
		grpDesc.setWidth(LoadableScreen.screenWidth);
		grpDesc.layoutHeight(DESC_HEIGHT);
		grpDesc.setX(0);
		// The description bar is pinned to the screen bottom, and the list takes the height left
		// between it and the currency bar.
		grpDesc.setY(LoadableScreen.screenHeight - grpDesc.getHeight());
		
		grpList = new FrameWidget(1, 0, 0);
		grpList.setX(0);
		grpList.setY(grpTitle.getHeight() + grpCurrency.getHeight());
		grpList.setWidth(LoadableScreen.screenWidth);
		grpList.setHeight(LoadableScreen.screenHeight - grpTitle.getHeight() - grpDesc.getHeight() - grpCurrency.getHeight());
		
		// Each row needs the font height plus at least one pixel, and the leftover inner height is
		// spread over the rowCount - 1 gaps; e.g. inner height 100 and font 15 give 6 rows with
		// gaps of (100 - 90) / 5 = 2.
		rowCount = (grpList.getInnerHeight() / (fontList.getHeight() + 1));
		rowHeight = (grpList.getInnerHeight() - (fontList.getHeight() * rowCount)) / (rowCount - 1);
		
		player = Inventory.getInstance();
		// tabIndex is cleared only here, after grpTitle was placed using the previous visit's
		// value; resetSelection below moves the frame back to tab 0.
		tabIndex = 0;
		popup = new MessageBox();
		choice = new ChoiceDialog();
		
		// The lists must be loaded before resetSelection reads them.
		initInventories();
		updateInventories();
		resetSelection();
		try {
			// If loading fails, the stack trace is printed and the screen still opens.
			img_bg = Image.createImage("/resources/inter/frame/b/bg3.png");
		} catch(IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	public final void exit() {
		// Clearing evt makes isActive return false; the other cleared references are rebuilt by
		// the next enter.
		evt = null;
		img_bg = null;
		_buffer = null;
		popup = null;
		choice = null;
		grpDesc = null;
		tabs = null;
		grpCurrency = null;
	}
	
	public final void paint(Graphics g) {
		g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
		
		g.setFont(fontTab);
		
		// Unselected tabs are drawn first so the selected tab's title frame paints over them.
		for(int i = 0; i < tabs.length; i++) {
			if(tabIndex != i) {
				tabs[i].paint(g);
				g.setColor(0xFEF079);
				g.setClip(tabs[i].getInnerX(), tabs[i].getInnerY(), tabs[i].getInnerWidth(), tabs[i].getInnerHeight());
				g.drawString(titles[i], tabs[i].getInnerX() + tabs[i].getInnerWidth() / 2, tabs[i].getInnerY() + (tabs[i].getInnerHeight() - fontTab.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
			}
		}
		grpTitle.paint(g);
		g.setClip(grpTitle.getInnerX(), grpTitle.getInnerY(), grpTitle.getInnerWidth(), grpTitle.getInnerHeight());
		
		g.setFont(fontTitle);
		TextOutliner.drawOutlinedString(g, titles[tabIndex], grpTitle.getInnerX() + grpTitle.getInnerWidth() / 2, grpTitle.getInnerY() + (grpTitle.getInnerHeight() - fontTitle.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER, 0xFEF079, 0x562B02);
		
		grpCurrency.paint(g);
		g.setClip(grpCurrency.getInnerX(), grpCurrency.getInnerY(), grpCurrency.getInnerWidth(), grpCurrency.getInnerHeight());
		g.setFont(fontCurrency);
		g.setColor(0xFEF079);
		final int Y = grpCurrency.getInnerY() + (grpCurrency.getInnerHeight() - fontCurrency.getHeight()) / 2;
		g.drawString(goldLabel, grpCurrency.getInnerX(), Y, Graphics.TOP | Graphics.LEFT);
		g.drawString(goldText, grpCurrency.getInnerX() + grpCurrency.getInnerWidth(), Y, Graphics.TOP | Graphics.RIGHT);
		
		grpList.paint(g);
		// The clip leaves out the frame border so the centered background image cannot cover it;
		// the same clip is set again after drawOverlay, before the rows are drawn.
		g.setClip(grpList.getX() + FrameWidget.getBorderCount(), grpList.getY() + FrameWidget.getBorderThickness(), grpList.getWidth() - (FrameWidget.getBorderCount() << 1), grpList.getHeight() - (FrameWidget.getBorderThickness() << 1));
		g.drawImage(img_bg, grpList.getX() + grpList.getWidth() / 2, grpList.getY() + grpList.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		
		grpList.drawOverlay(g);
		
		g.setClip(grpList.getX() + FrameWidget.getBorderCount(), grpList.getY() + FrameWidget.getBorderThickness(), grpList.getWidth() - (FrameWidget.getBorderCount() << 1), grpList.getHeight() - (FrameWidget.getBorderThickness() << 1));
		g.setColor(0xB27320);
		// Highlight bar for the focused row; rows are spaced by the font height plus rowHeight,
		// e.g. focus 2 with font 15 and gap 2 starts 34 pixels below the inner top.
		g.fillRect(grpList.getInnerX(), grpList.getInnerY() + (focus * (fontList.getHeight() + rowHeight)), grpList.getInnerWidth(), fontList.getHeight());
		
		g.setFont(fontList);
		if(tabIndex == 0) {
			for(int i = 0; i < rowCount && i + listOffset < inventory.length; i++) {
				if(i == focus)
					g.setColor(0xFEF079);
				else
					g.setColor(0x503104);
				final int ROW_Y = grpList.getInnerY() + (i * (fontList.getHeight() + rowHeight));
				g.drawString(inventory[i + listOffset].getName(), grpList.getInnerX(), ROW_Y, Graphics.TOP | Graphics.LEFT);
				_buffer.delete(0, _buffer.length());
				_buffer.append(inventory[i + listOffset].getPrice());
				_buffer.append(quantFormat[0]);
				_buffer.append(ownedCounts[i + listOffset]);
				_buffer.append(quantFormat[1]);
				g.drawString(_buffer.toString(), grpList.getInnerX() + grpList.getInnerWidth(), ROW_Y, Graphics.TOP | Graphics.RIGHT);
			}
		}
		else {
			for(int i = 0; i < rowCount && i + listOffset < playerInventory.length; i++) {
				if(i == focus)
					g.setColor(0xFEF079);
				else
					g.setColor(0x503104);
				final int ROW_Y = grpList.getInnerY() + (i * (fontList.getHeight() + rowHeight));
				g.drawString(playerInventory[i + listOffset].getDetail().getName(), grpList.getInnerX(), ROW_Y, Graphics.TOP | Graphics.LEFT);
				_buffer.delete(0, _buffer.length());
				// The sell price shown is half the item price, rounded down by the shift, e.g. 25
				// becomes 12.
				_buffer.append(playerInventory[i + listOffset].getDetail().getPrice() >> 1);
				_buffer.append(quantFormat[0]);
				_buffer.append(playerInventory[i + listOffset].getCount());
				_buffer.append(quantFormat[1]);
				g.drawString(_buffer.toString(), grpList.getInnerX() + grpList.getInnerWidth(), ROW_Y, Graphics.TOP | Graphics.RIGHT);
			}
		}
		
		grpDesc.paint(g);
		
		// Dialogs are drawn last so they cover the list; while one is neither closed nor open,
		// update runs once per painted frame.
		if(!choice.isClosed()) {
			choice.paint(g);
			
			if(!choice.isOpen())
				choice.update();
		}
		if(!popup.isClosed()) {
			popup.drawText(g);
			
			if(!popup.isOpen())
				popup.update();
		}
	}
	
	/**
	 * Keys arrive as bit flags, so each branch tests a mask of alternative codes. An open popup
	 * takes any key, and keys are ignored while a dialog is neither open nor closed.
	 */
	public final void handleKey(int key) {
		if(popup.isOpen()) {
			popup.close();
			return;
		}
		if(choice.isOpen()) {
			if((key & (KeyCodes.KEY_UP | KeyCodes.KEY_UP_ALT)) != 0)
				choice.selectPrevious();
			else if((key & (KeyCodes.KEY_DOWN | KeyCodes.KEY_DOWN_ALT)) != 0)
				choice.selectNext();
			else if((key & (KeyCodes.KEY_SELECT | KeyCodes.KEY_ENTER | KeyCodes.KEY_FIRE)) != 0) {
				if(choice.getSelected().equals(CHOICES_TITLE[1])) {
					// A purchase needs the price to be no more than the gold; the reloads then
					// refresh the owned counts and the balance.
					if(inventory[focus + listOffset].getPrice() <= player.getGold()) {
						player.addItem(inventory[focus + listOffset]);
						initInventories();
						updateInventories();
						popup.setText(msgBought);
					}
					else
						popup.setText(msgLowCash);
				}
				else if(choice.getSelected().equals(CHOICES_TITLE[2])) {
					player.removeItem(playerInventory[focus + listOffset]);
					initInventories();
					updateInventories();
					
					// If the sold entry was the last one, the selection moves up a row, or the
					// window scrolls back when focus is at the top; e.g. 5 entries, 4 rows, offset
					// 1 and focus 3 become focus 2 on the 4 remaining entries.
					if(focus + listOffset >= playerInventory.length) {
						if(focus > 0)
							--focus;
						else if(listOffset > 0)
							--listOffset;
					}
					grpList.setScrollbarEnabled(playerInventory.length > rowCount);
					updateScroll();
					grpDesc.setWrappedText(playerInventory.length > 0 ? playerInventory[focus + listOffset].getDetail().getDescription() : null);
				}
				choice.close();
			}
			else if((key & KeyCodes.KEY_BACK) != 0)
				choice.close();
		}
		else if(popup.isClosed() && choice.isClosed()) {
			if((key & (KeyCodes.KEY_LEFT | KeyCodes.KEY_LEFT_ALT)) != 0) {
				if(tabIndex > 0) {
					--tabIndex;
					resetSelection();
				}
			}
			else if((key & (KeyCodes.KEY_RIGHT | KeyCodes.KEY_RIGHT_ALT)) != 0) {
				if(tabIndex < titles.length - 1) {
					++tabIndex;
					resetSelection();
				}
			}
			else if((key & (KeyCodes.KEY_UP | KeyCodes.KEY_UP_ALT)) != 0) {
				// The sell tab ignores up and down while it is empty.
				if(tabIndex != 1 || (tabIndex == 1 && playerInventory.length > 0)) {
					if(focus > 0)
						--focus;
					else if(listOffset > 0)
						--listOffset;
					
					updateScroll();
					
					if(tabIndex == 1)
						grpDesc.setWrappedText(playerInventory[listOffset + focus].getDetail().getDescription());
					else
						grpDesc.setWrappedText(inventory[listOffset + focus].getDescription());
				}
			}
			else if((key & (KeyCodes.KEY_DOWN | KeyCodes.KEY_DOWN_ALT)) != 0) {
				if(tabIndex != 1 || (tabIndex == 1 && playerInventory.length > 0)) {
					if(tabIndex == 1) {
						// Focus moves down until the last visible row or the last entry, then the
						// window scrolls; e.g. 10 entries, 4 rows, focus 3 and offset 0 become
						// offset 1, which selects entry 4.
						if(focus < rowCount - 1 && focus < playerInventory.length - 1)
							++focus;
						else if(focus + listOffset < playerInventory.length - 1)
							++listOffset;
					}
					else {
						if(focus < rowCount - 1 && focus < inventory.length - 1)
							++focus;
						else if(focus + listOffset < inventory.length - 1)
							++listOffset;
					}
					
					updateScroll();
					
					if(tabIndex == 1)
						grpDesc.setWrappedText(playerInventory[listOffset + focus].getDetail().getDescription());
					else
						grpDesc.setWrappedText(inventory[listOffset + focus].getDescription());
				}
			}
			else if((key & (KeyCodes.KEY_SELECT | KeyCodes.KEY_ENTER | KeyCodes.KEY_FIRE)) != 0) {
				// Offers back and buy, or back and sell when the sell list has entries; an empty
				// sell tab opens nothing.
				if(tabIndex == 0)
					choice.setItems(CHOICES[0]);
				else if(playerInventory.length > 0)
					choice.setItems(CHOICES[1]);
			}
			else if((key & KeyCodes.KEY_BACK) != 0)
				evt.finish();
		}
	}
	
	public final boolean isActive() {
		return (evt != null);
	}
}
