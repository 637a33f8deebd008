/*
 * Full-screen save and load menu with four tabs: save slots, load slots, a scrolling page of
 * wrapped prompt text, and a two-entry system menu. open lays out every frame from the screen size
 * and the save list and must run before handleKeys or paint. In full-width mode the tab row is
 * hidden, left and right are ignored and the load view is used. handleKeys moves focus and opens
 * popups by setting state, while paint draws the current tab, advances any open popup and returns
 * state to 0 once that popup reports closed.
 */
package unnamed;

import garredor.GarreDorMidlet;
import garredor.GameCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SaveMenuScreen {
	private FrameWidget headerRect;

	private FrameWidget[] tabRects;

	private FrameWidget[] slotRects;

	private FrameWidget contentRect;

	private SaveGame[] saveSlots;

	private ChoiceDialog listPopup;

	private ChoiceDialog confirmPopup;

	private MessageBox tipBox;

	/**
	 * Tab labels in tab order; tabIndex indexes this array and each tab is screenWidth divided by
	 * its length wide.
	 */
	private String[] tabNames = { "保存", "读取", "任务", "系统"};

	private byte tabIndex;

	private int slotIndex;

	private String[] backOrSaveOptions = { "返回", "保存"};

	private String[] backOrLoadOptions = { "返回", "读取"};

	private String[] yesNoOptions = { "否", "是"};

	private String overwriteWarning = "该位置已有存档，是否要覆盖？";

	private String[] mainMenuOptions = { "返回主菜单", "退出游戏"};

	private String autoSuffix = "(自)";

	private String autoSaveTip = "该位置为自动保存存档，请选择其他位置进行保存";

	private byte menuIndex;

	/**
	 * Popup state: 0 browsing, 1 save popup, 2 load popup, 3 overwrite confirmation, 4 autosave
	 * tip.
	 */
	private byte state;

	private int visibleRows;

	/**
	 * First quest line shown; the key handler keeps it between 0 and questLines.length -
	 * visibleRows, where visibleRows is how many rows fit in contentRect.
	 */
	private int scrollOffset;

	private int rowGap = 2;

	private String[] questLines;

	private Font headerFont;

	private Font tabFont;

	private Font listFont;

	private Font slotFont;

	private Image background;

	private boolean fullWidth;

	public final void open(boolean fullWidth) {
		this.fullWidth = fullWidth;

		this.headerFont = LoadableScreen.normalFont;
		this.tabFont = LoadableScreen.boldFont;

		// Integer division drops the remainder: 240 / 4 gives 60-pixel tabs, while 250 / 4 gives
		// 62 and leaves two pixels unused.
		int subfontWidth = LoadableScreen.screenWidth / this.tabNames.length;
		int textHeight = this.headerFont.getHeight();
		this.headerRect = new FrameWidget(0, 1, 0);
	
		if(fullWidth) {
			this.headerRect.setX(0);
			this.headerRect.setY(0);
			this.headerRect.setWidth(LoadableScreen.screenWidth);
			// Full width uses one header bar across the screen, four pixels taller than the bold
			// text, and builds no tab frames.
			this.headerRect.layoutHeight(tabFont.getHeight() + 4);
		}else {
			this.headerRect.setWidth(subfontWidth);
			this.headerRect.layoutHeight(tabFont.getHeight() + 4);
			// Uses whatever tabIndex is already held; applyTab below resets it to tab 0 and moves
			// the header again.
			this.headerRect.setX(this.tabIndex * subfontWidth);
			this.headerRect.setY(0);
			this.tabRects = new FrameWidget[this.tabNames.length];
			for (int i = 0; i < this.tabRects.length; i++) {
				this.tabRects[i] = new FrameWidget(0, 0, 0);
				this.tabRects[i].setWidth(subfontWidth);
				this.tabRects[i].layoutHeight(textHeight);
				this.tabRects[i].setX(i * subfontWidth);
				// Inactive tabs are bottom-aligned with the taller header, so the active one
				// stands above them.
				this.tabRects[i].setY(this.headerRect.getHeight() - this.tabRects[i].getHeight());
			}
		}
	

		this.slotFont = LoadableScreen.normalFont;
		this.saveSlots = SaveFile.getInstance().getSaves();

		this.slotRects = new FrameWidget[this.saveSlots.length];
		// The height below the header is split evenly among slots: 320 high with a 20-pixel header
		// and four slots gives 75-pixel slots, and any remainder is left unused at the bottom.
		int slotHeight = (LoadableScreen.screenHeight - this.headerRect.getHeight()) / this.slotRects.length;
		for (int i = 0; i < this.slotRects.length; i++) {
			this.slotRects[i] = new FrameWidget(1, 0, 0);
			this.slotRects[i].setX(0);
			this.slotRects[i].setY(this.headerRect.getHeight() + i * slotHeight);
			this.slotRects[i].setWidth(LoadableScreen.screenWidth);
			this.slotRects[i].setHeight(slotHeight);
		}

		this.listFont = LoadableScreen.normalFont;

		this.contentRect = new FrameWidget(3, 0, 1);
		this.contentRect.setX(0);
		this.contentRect.setY(this.headerRect.getHeight());
		this.contentRect.setWidth(LoadableScreen.screenWidth);
		this.contentRect.setHeight(LoadableScreen.screenHeight - this.headerRect.getHeight());

		// Quest text is wrapped once here to the content frame's inner width.
		this.questLines = TextWrapper.wrapText(PromptText.title, this.contentRect.getInnerWidth(), this.listFont);
		// Each row takes font height plus rowGap; inner height 200 with an 18-pixel font and gap 2
		// fits 10 rows.
		this.visibleRows = this.contentRect.getInnerHeight() / (this.listFont.getHeight() + this.rowGap);

		this.listPopup = new ChoiceDialog();
		this.confirmPopup = new ChoiceDialog();
		this.tipBox = new MessageBox();

		// Full width opens straight on the load tab with slot 0 highlighted; otherwise it starts
		// on the save tab.
		if(fullWidth) {
			tabIndex = 1;
			this.focusFirstSlot();
		}else {
			this.tabIndex = 0;
			this.applyTab();
		}

	
		this.state = 0;
		
		// If loading fails the exception is printed and background stays null.
		try {
			background = Image.createImage("/resources/inter/frame/b/bg1.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears frame, slot, popup and image references; contentRect, confirmPopup and the fonts are
	 * kept, so open must run again before further use.
	 */
	public final void release() {
		if (this.tabRects != null) {
			for (int i = 0; i < this.tabRects.length; i++) {
				this.tabRects[i] = null;
			}
		}
		this.tabRects = null;

		if (this.slotRects != null) {
			for (int i = 0; i < this.slotRects.length; i++) {
				this.slotRects[i] = null;
			}
		}
		this.slotRects = null;
		this.saveSlots = null;
		this.listPopup = null;
		this.headerRect = null;
		this.tipBox = null;
		background = null;
	}

	/**
	 * Resets focus for the tab just chosen: save and load highlight slot 0, the quest tab scrolls
	 * to the top and enables the scrollbar only when lines outnumber visible rows, and the system
	 * tab selects its first entry. It then moves the header bar over the chosen tab.
	 */
	private void applyTab() {
		if (this.tabIndex == 0) {
			// Sets slotIndex to 0 and writes that 0 back into tabIndex, which is already 0 here.
			this.tabIndex = (byte) (this.slotIndex = 0);
			for (int i = 0; i < this.slotRects.length; i++) {
				if (i == this.slotIndex) {
					this.slotRects[i].setStyle(1);
				} else {
					this.slotRects[i].setStyle(0);
				}
			}
		} else if (this.tabIndex == 1) {
			this.focusFirstSlot();
		} else if (this.tabIndex == 2) {
			this.tabIndex = 2;
			if (this.questLines.length > this.visibleRows) {
				this.contentRect.setScrollbarEnabled(true);
				this.contentRect.setValue(0);
			} else {
				this.contentRect.setScrollbarEnabled(false);
			}
			this.scrollOffset = 0;
		} else {
			this.tabIndex = 3;
			this.menuIndex = 0;
		}

		this.headerRect.setX(this.tabIndex * this.headerRect.getWidth());
	}

	/**
	 * Forces the load tab and highlights slot 0, with every other slot in the normal style.
	 */
	private void focusFirstSlot() {
		this.tabIndex = 1;
		this.slotIndex = 0;
		for (int i = 0; i < this.slotRects.length; i++) {
			if (i == this.slotIndex) {
				this.slotRects[i].setStyle(1);
			} else {
				this.slotRects[i].setStyle(0);
			}
		}
	}

	/**
	 * Returns true only for BACK with no popup open; every other path returns false.
	 */
	public final boolean handleKeys(int events) {
		if (this.state == 0) {
			// Left and right step through tabs 0 to 3, and only when the tab row exists.
			if ((events & (KeyCodes.LEFT | KeyCodes.LEFT_ALT)) != 0) {
				if(!fullWidth) {
					if (this.tabIndex > 0) {
						this.tabIndex--;
						this.applyTab();
					}
				}
			} else if ((events & (KeyCodes.RIGHT | KeyCodes.RIGHT_ALT)) != 0) {
				if(!fullWidth) {
					if (this.tabIndex < this.tabRects.length - 1) {
						this.tabIndex++;
						this.applyTab();
					}
				}
			} else if ((events & (KeyCodes.UP | KeyCodes.UP_ALT)) != 0) {
				// On tabs 0 and 1, up and down move the slot highlight, restyling the old and new
				// slot; tab 2 scrolls the text and tab 3 moves the menu entry.
				if (!(this.tabIndex == 0 || this.tabIndex == 1)) {
					if (this.tabIndex == 2) {
						if (this.scrollOffset > 0) {
							this.scrollOffset--;
							// The guard keeps the divisor positive; 10 lines, 4 visible and offset
							// 3 give 100 * 3 / 6 = 50 percent, computed in fixed point and
							// rounded.
							if (this.visibleRows < this.questLines.length) {
								// scrollbar position as a percentage of the scrollable range
								this.contentRect.setValue(FixedMath.roundFixed(FixedMath.multiply(FixedMath.toFixed(100),
										FixedMath.divide(FixedMath.toFixed(this.scrollOffset),
												FixedMath.toFixed(this.questLines.length - this.visibleRows)))));
							}
						}
					} else if (this.menuIndex > 0) {
						this.menuIndex--;
					}
				} else if (this.slotIndex > 0) {
					this.slotRects[this.slotIndex].setStyle(0);
					this.slotIndex--;
					this.slotRects[this.slotIndex].setStyle(1);
				}
			} else if ((events & (KeyCodes.DOWN | KeyCodes.DOWN_ALT)) != 0) {
				if (!(this.tabIndex == 0 || this.tabIndex == 1)) {
					if (this.tabIndex == 2) {
						// Scrolls only while a line remains below the window, so the offset stops
						// at questLines.length - visibleRows.
						if (this.scrollOffset + this.visibleRows < this.questLines.length) {
							this.scrollOffset++;
							if (this.visibleRows < this.questLines.length) {
								this.contentRect.setValue(FixedMath.roundFixed(FixedMath.multiply(FixedMath.toFixed(100),
										FixedMath.divide(FixedMath.toFixed(this.scrollOffset),
												FixedMath.toFixed(this.questLines.length - this.visibleRows)))));
							}
						}
					} else if (this.menuIndex < this.mainMenuOptions.length - 1) {
						this.menuIndex++;
					}
				} else if (this.slotIndex < this.saveSlots.length - 1) {
					this.slotRects[this.slotIndex].setStyle(0);
					this.slotIndex++;
					this.slotRects[this.slotIndex].setStyle(1);
				}
			} else if ((events & (KeyCodes.CONFIRM | KeyCodes.FIRE | KeyCodes.SELECT)) != 0) {
				// Slot 0 holds the autosave, so confirming it on the save tab shows a tip instead
				// of the save popup.
				if (this.tabIndex == 0) {
					if (this.slotIndex == 0) {
						this.tipBox.setText(this.autoSaveTip);
						this.state = 4;
					} else {
						this.state = 1;
						this.listPopup.setItems(this.backOrSaveOptions);
					}
				} else if (this.tabIndex == 1) {
					// Loading is offered only for an occupied slot; confirming an empty one does
					// nothing.
					if (this.saveSlots[this.slotIndex] != null) {
						this.state = 2;
						this.listPopup.setItems(this.backOrLoadOptions);
					}
				} else if (this.tabIndex == 3) {
					// Entry 0 switches to a new main menu screen and entry 1 calls
					// GarreDorMidlet.exit; the quest tab ignores confirm.
					if (this.menuIndex == 0) {
						GameCanvas.setNextScreen(new MainMenuScreen());
					} else if (this.menuIndex == 1) {
						GarreDorMidlet.exit();
					}
				}
			} else if ((events & KeyCodes.BACK) != 0) {
				return true;
			}
		} else {
			// While a popup is up, keys go to whichever one is open; closing it here leaves state
			// unchanged until paint sees the close.
			if (this.listPopup.isOpen()) {
				if ((events & (KeyCodes.UP | KeyCodes.UP_ALT)) != 0) {
					this.listPopup.selectPrevious();
				} else if ((events & (KeyCodes.DOWN | KeyCodes.DOWN_ALT)) != 0) {
					this.listPopup.selectNext();
				} else if ((events & (KeyCodes.CONFIRM | KeyCodes.FIRE | KeyCodes.SELECT)) != 0) {
					if (this.state == 1) {
						// Option 1 saves: an empty slot is written at once and the list reloaded,
						// while an occupied one closes this popup and opens the overwrite
						// confirmation in state 3.
						if (this.listPopup.getSelectedIndex() == 1) {
							if (this.saveSlots[this.slotIndex] == null) {
								SaveFile.getInstance().save(this.slotIndex);
								this.saveSlots = SaveFile.getInstance().getSaves();
								this.listPopup.close();
							} else {
								this.listPopup.close();
								this.confirmPopup.show(this.overwriteWarning, this.yesNoOptions);
								this.state = 3;
							}
						} else {
							this.listPopup.close();
						}
					} else if (this.state == 2) {
						if (this.listPopup.getSelectedIndex() == 1) {
							// Option 1 hands the chosen save to SaveFile; option 0 only closes the
							// popup.
							SaveFile.getInstance().selectSlot(this.saveSlots[this.slotIndex]);
							this.listPopup.close();
						} else {
							this.listPopup.close();
						}
					} else {
						this.listPopup.close();
					}
				} else if ((events & KeyCodes.BACK) != 0) {
					this.listPopup.close();
				}
			} else if (this.confirmPopup.isOpen()) {
				if ((events & (KeyCodes.UP | KeyCodes.UP_ALT)) != 0) {
					this.confirmPopup.selectPrevious();
				} else if ((events & (KeyCodes.DOWN | KeyCodes.DOWN_ALT)) != 0) {
					this.confirmPopup.selectNext();
				} else if ((events & (KeyCodes.CONFIRM | KeyCodes.FIRE | KeyCodes.SELECT)) != 0) {
					// Option 0 cancels, option 1 overwrites the slot and reloads the list; this
					// popup has no BACK handling.
					if (this.confirmPopup.getSelectedIndex() == 0) {
						this.confirmPopup.close();
					} else {
						SaveFile.getInstance().save(this.slotIndex);
						this.saveSlots = SaveFile.getInstance().getSaves();
						this.confirmPopup.close();
					}
				}
			} else if (this.tipBox.isOpen()) {
				// Any key closes the autosave tip.
				this.tipBox.close();
			}
		}

		return false;
	}

	/**
	 * Clears to black, draws the tab row and active header, then the slot list for tabs 0 and 1 or
	 * the content frame for tabs 2 and 3, and last any popup for the current state. Popups are
	 * advanced here, so state returns to 0 only when paint runs.
	 */
	public final void paint(Graphics g) {
		g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);

		if (!fullWidth) {
			g.setFont(this.headerFont);
			// Inactive tabs are drawn first so the active header, painted next, covers its own tab
			// position.
			for (int i = 0; i < this.tabRects.length; i++) {
				if (this.tabIndex != i) {
					this.tabRects[i].paint(g);
					g.setClip(this.tabRects[i].getInnerX(), this.tabRects[i].getInnerY(),
							this.tabRects[i].getInnerWidth(), this.tabRects[i].getInnerHeight());
					g.setColor(0xFEF079);
					g.drawString(this.tabNames[i], this.tabRects[i].getInnerX() + this.tabRects[i].getInnerWidth() / 2,
							this.tabRects[i].getInnerY()
									+ (this.tabRects[i].getInnerHeight() - this.headerFont.getHeight()) / 2,
							Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
		// Draw the active tab indicator
		this.headerRect.paint(g);
		g.setClip(this.headerRect.getInnerX(), this.headerRect.getInnerY(), this.headerRect.getInnerWidth(),
				this.headerRect.getInnerHeight());
		g.setFont(this.tabFont);
		TextOutliner.drawOutlinedString(g, this.tabNames[this.tabIndex],  this.headerRect.getInnerX() + this.headerRect.getInnerWidth() / 2,
				this.headerRect.getInnerY() + (this.headerRect.getInnerHeight() - this.tabFont.getHeight()) / 2,
				Graphics.TOP | Graphics.HCENTER, 0xFEF079,0x562B02);
		
		if (this.tabIndex == 0 || this.tabIndex == 1) {
			g.setFont(this.slotFont);
			for (int i = 0; i < this.slotRects.length; i++) {
				this.slotRects[i].paint(g);

				// Clips to the slot interior, inset by the frame border, so the background and
				// text stay inside the frame.
				g.setClip(this.slotRects[i].getX() + FrameWidget.getBorderCount(),
						this.slotRects[i].getY() + FrameWidget.getBorderThickness(),
						this.slotRects[i].getWidth() - (FrameWidget.getBorderCount() << 1),
						this.slotRects[i].getHeight() - (FrameWidget.getBorderThickness() << 1));

	
				// The background image is anchored to the slot's top-right inner edge and cropped
				// by the clip.
				g.drawImage(background, this.slotRects[i].getX()+this.slotRects[i].getWidth()-FrameWidget.getBorderCount(), this.slotRects[i].getY(),
						Graphics.RIGHT|Graphics.TOP);

				// Empty slots show only the frame; occupied ones show the name at top centre and
				// the date at bottom centre, and slot 0 also gets autoSuffix at top left.
				if (this.saveSlots[i] != null) {
					if (i == 0) {
						TextOutliner.drawOutlinedString(g, this.autoSuffix, this.slotRects[i].getInnerX(),
								this.slotRects[i].getInnerY(),
								Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0x000000);
					}

					TextOutliner.drawOutlinedString(g, this.saveSlots[i].getName(), LoadableScreen.screenWidth / 2,
							this.slotRects[i].getInnerY(), Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0x000000);
					
					TextOutliner.drawOutlinedString(g, this.saveSlots[i].getDateText(), LoadableScreen.screenWidth / 2,
							this.slotRects[i].getInnerY() + this.slotRects[i].getInnerHeight(), Graphics.BOTTOM | Graphics.HCENTER, 0xFFFFFF, 0x000000);
				}
			}
		} else {
			this.contentRect.paint(g);
			
			
			g.setClip(this.contentRect.getX() + FrameWidget.getBorderCount(),
					this.contentRect.getY() + FrameWidget.getBorderThickness(),
					this.contentRect.getWidth() - (FrameWidget.getBorderCount() << 1),
					this.contentRect.getHeight() - (FrameWidget.getBorderThickness() << 1));

        

			g.drawImage(background, this.contentRect.getX()+this.contentRect.getWidth()-FrameWidget.getBorderCount(), this.contentRect.getY()+this.contentRect.getHeight()-FrameWidget.getBorderThickness(),
					Graphics.RIGHT|Graphics.BOTTOM);

			// The clip is set again after drawOverlay so the text below stays inside the frame
			// interior, whatever clip drawOverlay leaves.
			this.contentRect.drawOverlay(g);
			
			g.setClip(this.contentRect.getX() + FrameWidget.getBorderCount(),
					this.contentRect.getY() + FrameWidget.getBorderThickness(),
					this.contentRect.getWidth() - (FrameWidget.getBorderCount() << 1),
					this.contentRect.getHeight() - (FrameWidget.getBorderThickness() << 1));
			
			g.setFont(this.listFont);
	
			if (this.tabIndex == 2) {
				// Draws up to visibleRows lines from scrollOffset, skipping rows past the end of
				// the text.
				for (int i = 0; i < this.visibleRows; i++) {
					if (i + this.scrollOffset < this.questLines.length) {
						TextOutliner.drawOutlinedString(g, this.questLines[i + this.scrollOffset],  this.contentRect.getInnerX(),
								this.contentRect.getInnerY() + i * (this.listFont.getHeight() + this.rowGap),
								 Graphics.TOP | Graphics.LEFT,0xFFFFFF,0x000000);
					}
				}
			} else {
				
				// Highlight bar behind the selected system entry, at the same row spacing the
				// entries use.
				g.setColor(0xB27320);
				g.fillRect(this.contentRect.getInnerX(), this.contentRect.getInnerY() + this.menuIndex
						* (LoadableScreen.normalFont.getHeight() + this.rowGap), this.contentRect.getInnerWidth(), this.listFont.getHeight());
				for (int i = 0; i < this.mainMenuOptions.length; i++) {
					int textY = this.contentRect.getInnerY() + i * (LoadableScreen.normalFont.getHeight() + this.rowGap);
					TextOutliner.drawOutlinedString(g, this.mainMenuOptions[i], this.contentRect.getInnerX(), textY,
							Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0x000000);
				}
			}
		}

		// Each popup state paints and advances its popup; once it reports closed, state drops back
		// to 0 and browsing keys resume.
		if (this.state == 1 || this.state == 2) {
			this.listPopup.paint(g);
			this.listPopup.update();
			if (this.listPopup.isClosed()) {
				this.state = 0;
			}
		} else if (this.state == 3) {
			this.confirmPopup.paint(g);
			this.confirmPopup.update();
			if (this.confirmPopup.isClosed()) {
				this.state = 0;
			}
		} else if (this.state == 4) {
			this.tipBox.drawText(g);
			this.tipBox.update();
			if (this.tipBox.isClosed()) {
				this.state = 0;
			}
		}
	}
}
