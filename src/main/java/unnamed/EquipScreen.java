/*
 * Runs a two-mode equipment menu for the party. In slot mode the player switches heroes with
 * left/right and picks an equipment part with up/down; confirming opens item mode, which lists
 * matching inventory slots headed by an unequip entry and previews each choice's stats. init lays
 * out every panel and must run before paint or handleKey, while release drops those references.
 * UIState selects the mode and is shared by paint and handleKey, and refreshDescription switches
 * back to slot mode. handleKey returns true only when back is pressed in slot mode, telling the
 * caller to close the screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen overlay for managing a hero's equipment — slot selection,
 * stat comparison, and equip/unequip interactions.
 */
public final class EquipScreen {
	/**
	 * Index into Equipment.partNames and the hero's equipment array for the highlighted slot; it
	 * is kept when switching heroes.
	 */
	private int partIndex;
	/**
	 * 1 shows the slot list, 2 shows the item list with the stat preview; refreshDescription
	 * resets it to 1.
	 */
	private byte UIState;
	/**
	 * Inventory slots offered for the current part; entry k appears as list row k + 1 because row
	 * 0 is the unequip option.
	 */
	private InventorySlot[] availableItems;
	/**
	 * Pixel gap between stat rows, computed in init to spread the rows over the stat panel's
	 * height.
	 */
	private int statRowGap;
	/**
	 * Set to 1 in init only to count how many rows fit, then replaced by the evenly spread gap.
	 */
	private int itemRowGap;
	private FrameWidget slotPanel;
	private FrameWidget[] heroTabs;
	private FrameWidget itemNamePanel;
	private FrameWidget statPanel;
	private FrameWidget itemListPanel;
	private ScrollingText descriptionLabel;
	private FrameWidget selectedTab;
	private String[] statNames;
	/**
	 * Index of the displayed hero and of its tab, kept within 0 to heroTabs.length - 1 by
	 * handleKey.
	 */
	private int heroIndex;
	// scroll offset of the item list
	private int equipSlotIndex;
	/**
	 * Display names for the item list, parallel to itemCounts; index 0 holds unequipLabel and its
	 * count entry stays null.
	 */
	private String[] items;
	private Hero hero;
	private String[] itemCounts;
	private String noneLabel = "\u65e0";
	private String unequipLabel = "\u5378\u8f7d";
	// number of item rows that fit into the list panel
	private int visibleRows;
	/**
	 * Vertical gap between part rows in the slot list.
	 */
	private int partGap;
	private Font tabFont;
	private Font descriptionFont;
	private Font itemNameFont;
	private Font partFont;
	private Font itemFont;
	private Font selectedTabFont;
	private Font statFont;
	/**
	 * Highlighted row within the visible window, from 0 to visibleRows - 1; the absolute list
	 * index is this plus equipSlotIndex.
	 */
	private int currentSelectedItem;
	private Image background;

	/**
	 * Releases the widgets, the selected hero, the item slots and the background
	 * image by setting their references to {@code null}.
	 * Individual {@link FrameWidget} instances in the tab array are nulled first.
	 */
	public final void release() {
		if (this.heroTabs != null) {
			for (int i = 0; i < this.heroTabs.length; ++i) {
				this.heroTabs[i] = null;
			}
		}

		this.heroTabs = null;
		this.statPanel = null;
		this.itemListPanel = null;
		this.descriptionLabel = null;
		this.itemNamePanel = null;
		this.hero = null;
		this.slotPanel = null;
		this.availableItems = null;
		this.selectedTab = null;
		// paint and handleKey dereference these fields, so init must run again before the screen
		// is used after release.
		this.background = null;
	}

	/**
	 * Initializes all layout constants, font references, hero tabs,
	 * the slot list, the item list, stat display panel, and description area.
	 * Also resolves the first hero and loads the background sprite.
	 */
	public final void init() {
		this.statNames = Equipment.statNames;
		this.tabFont = LoadableScreen.normalFont;
		this.selectedTabFont = LoadableScreen.boldFont;
		// Each hero gets an equal share of the screen width, and any remainder pixels stay unused
		// on the right; for example, 240 pixels and 3 heroes give 80 per tab.
		int heroCount = EventManager.getInstance().getHeroCount();
		int tabWidth = LoadableScreen.screenWidth / heroCount;
		int fontHeight = this.tabFont.getHeight();
		this.selectedTab = new FrameWidget(0, 1, 0);
		// The selected tab is 4 pixels taller than the others, so it stands out above them.
		this.selectedTab.layoutHeight(fontHeight + 4);
		this.selectedTab.setWidth(tabWidth);
		this.heroTabs = new FrameWidget[heroCount];

		for (int i = 0; i < this.heroTabs.length; ++i) {
			this.heroTabs[i] = new FrameWidget(0, 0, 0);
			this.heroTabs[i].setWidth(tabWidth);
			this.heroTabs[i].layoutHeight(fontHeight);
			this.heroTabs[i].setX(i * tabWidth);
			// Bottom-aligns each unselected tab with the taller selected tab, so all tabs end
			// where the slot panel begins.
			this.heroTabs[i].setY(this.selectedTab.getHeight() - this.heroTabs[i].getHeight());
		}

		this.descriptionFont = LoadableScreen.smallFont;
		this.descriptionLabel = new ScrollingText(true);
		this.descriptionLabel.setWidth(LoadableScreen.screenWidth);
		this.descriptionLabel.layoutHeight(this.descriptionFont.getHeight());
		this.descriptionLabel.setX(0);
		this.descriptionLabel.setY(LoadableScreen.screenHeight - this.descriptionLabel.getHeight());
		this.slotPanel = new FrameWidget(1, 0, 0);
		this.slotPanel.setX(0);
		this.slotPanel.setY(this.selectedTab.getHeight());
		this.slotPanel.setWidth(LoadableScreen.screenWidth);
		// The slot panel fills the height between the tabs and the description label at the
		// bottom.
		this.slotPanel.setHeight(LoadableScreen.screenHeight - this.selectedTab.getHeight() - this.descriptionLabel.getHeight());
		this.partFont = LoadableScreen.normalFont;
		// Spreads the spare inner height evenly between part rows; an inner height of 100, five
		// parts and a 12-pixel font give (100 - 60) / 4 = 10. At least two part names are needed,
		// or the divisor is zero.
		this.partGap = (this.slotPanel.getInnerHeight() - Equipment.partNames.length * this.partFont.getHeight()) / (Equipment.partNames.length - 1);
		this.statFont = LoadableScreen.smallFont;
		// Sizes the stat panel to a sample label with a four-digit value, so values up to four
		// digits fit.
		int statWidth = this.statFont.stringWidth("\u4f53\u8d28 9999");
		this.statPanel = new FrameWidget(2, 0, 0);
		this.statPanel.layoutWidth(statWidth);
		this.statPanel.setHeight(this.slotPanel.getHeight());
		this.statPanel.setX(LoadableScreen.screenWidth - this.statPanel.getWidth());
		this.statPanel.setY(this.slotPanel.getY());
		// Same even spreading as partGap, applied to stat rows; it needs at least two stat names.
		this.statRowGap = (this.statPanel.getInnerHeight() - this.statNames.length * this.statFont.getHeight()) / (this.statNames.length - 1);
		this.itemNameFont = LoadableScreen.boldFont;
		this.itemNamePanel = new FrameWidget(5, 0, 0);
		this.itemNamePanel.setX(0);
		this.itemNamePanel.setY(this.slotPanel.getY());
		// The name panel and the item list share the width left of the stat panel; the name panel
		// sits on top and the list fills the rest of the slot panel's height.
		this.itemNamePanel.setWidth(LoadableScreen.screenWidth - this.statPanel.getWidth());
		this.itemNamePanel.layoutHeight(this.itemNameFont.getHeight());
		this.itemFont = LoadableScreen.smallFont;
		this.itemListPanel = new FrameWidget(1, 0, 0);
		this.itemListPanel.setX(0);
		this.itemListPanel.setY(this.slotPanel.getY() + this.itemNamePanel.getHeight());
		this.itemListPanel.setWidth(LoadableScreen.screenWidth - this.statPanel.getWidth());
		this.itemListPanel.setHeight(this.slotPanel.getHeight() - this.itemNamePanel.getHeight());
		this.itemRowGap = 1;
		// Counts the rows that fit with a 1-pixel gap, then the next line redistributes the
		// leftover space; an inner height of 80 and a 12-pixel font give 80 / 13 = 6 rows and (80
		// - 72) / 5 = 1. Fewer than two rows would divide by zero.
		this.visibleRows = this.itemListPanel.getInnerHeight() / (this.itemFont.getHeight() + this.itemRowGap);
		this.itemRowGap = (this.itemListPanel.getInnerHeight() - this.visibleRows * this.itemFont.getHeight()) / (this.visibleRows - 1);
		this.heroIndex = 0;
		this.hero = EventManager.getInstance().getHero(this.heroIndex);

		try {
			// A failed load is only logged and init continues with background unset.
			this.background = Image.createImage("/resources/inter/frame/b/bg1.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Also puts the screen in slot mode before the first paint.
		this.refreshDescription();
	}

	private void refreshDescription() {
		// Every call returns to slot mode, which is how both confirm and back leave item mode.
		this.UIState = 1;
		if (this.hero.getEquipment()[this.partIndex] != null) {
			this.descriptionLabel.setWrappedText(this.hero.getEquipment()[this.partIndex].getDescription());
		} else {
			this.descriptionLabel.setWrappedText(null);
		}
	}

	/**
	 * Paints the full equip screen: hero tabs and the description label, then
	 * either the equipment slot list or, while choosing an item, the stat
	 * comparison panel, the item list and the equipped item's name.
	 *
	 * @param g The graphics context to render into.
	 */
	public final void paint(Graphics g) {
		g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
		g.setColor(0);
		// Clears the whole screen each frame before drawing the panels.
		g.fillRect(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
		g.setFont(this.tabFont);

		int i;
		// Unselected tabs are drawn first so the taller selected tab painted afterwards overlaps
		// them; each name is centred and clipped to its own tab.
		for (i = 0; i < this.heroTabs.length; ++i) {
			if (this.heroIndex != i) {
				this.heroTabs[i].paint(g);
				Hero tabHero = EventManager.getInstance().getHero(i);
				g.setColor(16707705);
				g.setClip(this.heroTabs[i].getX(), this.heroTabs[i].getY(), this.heroTabs[i].getWidth(), this.heroTabs[i].getHeight());
				g.drawString(tabHero.getName(), this.heroTabs[i].getInnerX() + this.heroTabs[i].getInnerWidth() / 2, this.heroTabs[i].getInnerY() + (this.heroTabs[i].getInnerHeight() - this.tabFont.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
			}
		}

		// Moves the single selected-tab frame under the current hero, using the same width as the
		// other tabs.
		this.selectedTab.setX(this.heroIndex * this.selectedTab.getWidth());
		this.selectedTab.paint(g);
		g.setFont(this.selectedTabFont);
		g.setClip(this.selectedTab.getX(), this.selectedTab.getY(), this.selectedTab.getWidth(), this.selectedTab.getHeight());
		TextOutliner.drawOutlinedString(g, this.hero.getName(), this.selectedTab.getInnerX() + this.selectedTab.getInnerWidth() / 2, this.selectedTab.getInnerY() + (this.selectedTab.getInnerHeight() - this.tabFont.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER, 16707705, 5647106);
		this.descriptionLabel.paint(g);
		if (this.UIState == 1) {
			this.slotPanel.paint(g);
			// Clips to the panel interior, excluding the border on each side, so the background
			// and rows stay inside the frame.
			g.setClip(this.slotPanel.getX() + FrameWidget.getBorderCount(), this.slotPanel.getY() + FrameWidget.getBorderThickness(), this.slotPanel.getWidth() - (FrameWidget.getBorderCount() << 1), this.slotPanel.getHeight() - (FrameWidget.getBorderThickness() << 1));
			// Anchors the background's bottom-right corner to the panel's inner bottom-right
			// corner.
			g.drawImage(this.background, this.slotPanel.getX() + this.slotPanel.getWidth() - FrameWidget.getBorderCount(), this.slotPanel.getY() + this.slotPanel.getHeight() - FrameWidget.getBorderThickness(), Graphics.BOTTOM | Graphics.RIGHT);
			this.slotPanel.drawOverlay(g);
			g.drawImage(this.background, this.slotPanel.getX() + this.slotPanel.getWidth() - FrameWidget.getBorderCount(), this.slotPanel.getY() + this.slotPanel.getHeight() - FrameWidget.getBorderThickness(), Graphics.BOTTOM | Graphics.RIGHT);
			g.setColor(11694880);
			// Highlight bar behind the selected part, placed with the same row pitch as the text:
			// innerY + partIndex * (fontHeight + partGap).
			g.fillRect(this.slotPanel.getInnerX(), this.slotPanel.getInnerY() + this.partIndex * (this.partFont.getHeight() + this.partGap), this.slotPanel.getInnerWidth(), this.partFont.getHeight());
			g.setFont(this.partFont);

			for (i = 0; i < Equipment.partNames.length; ++i) {
				if (this.partIndex != i) {
					g.setColor(5255428);
				} else {
					g.setColor(16707705);
				}

				// An empty slot shows noneLabel on the right.
				String equippedName = this.hero.getEquipment()[i] != null ? this.hero.getEquipment()[i].getName() : this.noneLabel;
				g.drawString(Equipment.partNames[i], this.slotPanel.getInnerX(), this.slotPanel.getInnerY() + i * (this.partFont.getHeight() + this.partGap), Graphics.TOP | Graphics.LEFT);
				g.drawString(equippedName, this.slotPanel.getInnerX() + this.slotPanel.getInnerWidth(), this.slotPanel.getInnerY() + i * (this.partFont.getHeight() + this.partGap), Graphics.TOP | Graphics.RIGHT);
			}
		} else {
			this.statPanel.paint(g);
			g.setClip(this.statPanel.getX() + FrameWidget.getBorderCount(), this.statPanel.getY() + FrameWidget.getBorderThickness(), this.statPanel.getWidth() - (FrameWidget.getBorderCount() << 1), this.statPanel.getHeight() - (FrameWidget.getBorderThickness() << 1));
			g.drawImage(this.background, this.statPanel.getX() + this.statPanel.getWidth() - FrameWidget.getBorderCount(), this.statPanel.getY() + this.statPanel.getHeight() - FrameWidget.getBorderThickness(), Graphics.BOTTOM | Graphics.RIGHT);
			g.setFont(this.statFont);
			// Row 0 is the unequip entry, so it previews with null; other rows map to
			// availableItems at the absolute index minus one. With equipSlotIndex 2 and
			// currentSelectedItem 3, the absolute row is 5 and the item is availableItems[4].
			Equipment preview = this.currentSelectedItem + this.equipSlotIndex == 0 ? null : this.availableItems[this.currentSelectedItem - 1 + this.equipSlotIndex].getItem();

			for (i = 0; i < this.statNames.length; ++i) {
				int y = this.statPanel.getInnerY() + i * (this.statFont.getHeight() + this.statRowGap);
				TextOutliner.drawOutlinedString(g, this.statNames[i], this.statPanel.getInnerX(), y, Graphics.TOP | Graphics.LEFT, 16777215, 0);
				// Compares the stat the hero would have with the preview in this part against the
				// current stat; the colour marks whether it would rise, fall or stay equal.
				int previewStat = this.hero.getStatWith((byte)i, (byte)this.partIndex, preview);
				int currentStat = this.hero.getStat((byte)i, true);
				int color;
				if (previewStat > currentStat) {
					color = 65280;
				} else if (previewStat < currentStat) {
					color = 16711680;
				} else {
					color = 16777215;
				}

				TextOutliner.drawOutlinedString(g, String.valueOf(previewStat), this.statPanel.getInnerX() + this.statPanel.getInnerWidth(), y, Graphics.TOP | Graphics.RIGHT, color, 0);
			}

			this.itemListPanel.paint(g);
			g.setClip(this.itemListPanel.getX() + FrameWidget.getBorderCount(), this.itemListPanel.getY() + FrameWidget.getBorderThickness(), this.itemListPanel.getWidth() - (FrameWidget.getBorderCount() << 1), this.itemListPanel.getHeight() - (FrameWidget.getBorderThickness() << 1));
			g.drawImage(this.background, this.statPanel.getX() + this.statPanel.getWidth() - FrameWidget.getBorderCount(), this.statPanel.getY() + this.statPanel.getHeight() - FrameWidget.getBorderThickness(), Graphics.BOTTOM | Graphics.RIGHT);
			g.setColor(11694880);
			// The highlight uses the window-relative row, since the list is drawn starting from
			// equipSlotIndex.
			g.fillRect(this.itemListPanel.getInnerX(), this.itemListPanel.getInnerY() + this.currentSelectedItem * (this.itemFont.getHeight() + this.itemRowGap), this.itemListPanel.getInnerWidth(), this.itemFont.getHeight());
			g.setFont(this.itemFont);

			// Draws at most visibleRows entries starting at the scroll offset, and stops early at
			// the end of the list.
			for (int row = 0; row + this.equipSlotIndex < this.items.length && row < this.visibleRows; ++row) {
				int y = this.itemListPanel.getInnerY() + row * (this.itemFont.getHeight() + this.itemRowGap);
				if (this.currentSelectedItem != row) {
					g.setColor(5255428);
				} else {
					g.setColor(16707705);
				}

				// the first entry is the unequip option and has no count
				if (row + this.equipSlotIndex == 0) {
					g.drawString(this.items[row + this.equipSlotIndex], this.itemListPanel.getInnerX() + this.itemListPanel.getInnerWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawString(this.items[row + this.equipSlotIndex], this.itemListPanel.getInnerX(), y, Graphics.TOP | Graphics.LEFT);
					g.drawString(this.itemCounts[row + this.equipSlotIndex], this.itemListPanel.getInnerX() + this.itemListPanel.getInnerWidth(), y, Graphics.TOP | Graphics.RIGHT);
				}
			}

			this.itemNamePanel.paint(g);
			g.setClip(this.itemNamePanel.getInnerX(), this.itemNamePanel.getInnerY(), this.itemNamePanel.getInnerWidth(), this.itemNamePanel.getInnerHeight());
			g.setFont(this.itemNameFont);
			// The name panel shows what is currently equipped in the part, not the previewed item.
			String equippedName = this.hero.getEquipment()[this.partIndex] != null ? this.hero.getEquipment()[this.partIndex].getName() : this.noneLabel;
			TextOutliner.drawOutlinedString(g, equippedName, this.itemNamePanel.getInnerX() + this.itemNamePanel.getInnerWidth() / 2, this.itemNamePanel.getInnerY() + (this.itemNamePanel.getInnerHeight() - this.itemNameFont.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER, 16707705, 5647106);
		}

	}

	/**
	 * Processes a key press, dispatching to either slot navigation
	 * or equip-item selection depending on the current mode.
	 *
	 * @param keyCode One or more {@link KeyCodes} constants OR'ed together.
	 * @return {@code true} if the screen should be dismissed, {@code false} otherwise.
	 */
	public final boolean handleKey(int keyCode) {
		// Directions are tested in a fixed order, so when one bitmask holds several keys only the
		// first match is handled.
		if (this.UIState == 1) {
			if ((keyCode & (KeyCodes.NUM4 | KeyCodes.LEFT)) != 0) {
				if (this.heroIndex > 0) {
					--this.heroIndex;
					this.hero = EventManager.getInstance().getHero(this.heroIndex);
					// partIndex is kept, so the description shows the new hero's item in the same
					// part.
					this.refreshDescription();
				}
			} else if ((keyCode & (KeyCodes.NUM6 | KeyCodes.RIGHT)) != 0) {
				if (this.heroIndex < this.heroTabs.length - 1) {
					++this.heroIndex;
					this.hero = EventManager.getInstance().getHero(this.heroIndex);
					this.refreshDescription();
				}
			} else if ((keyCode & (KeyCodes.NUM2 | KeyCodes.UP)) != 0) {
				if (this.partIndex > 0) {
					--this.partIndex;
					if (this.hero.getEquipment()[this.partIndex] != null) {
						this.descriptionLabel.setWrappedText(this.hero.getEquipment()[this.partIndex].getDescription());
					} else {
						this.descriptionLabel.setWrappedText(null);
					}
				}
			} else if ((keyCode & (KeyCodes.NUM8 | KeyCodes.DOWN)) != 0) {
				if (this.partIndex < Equipment.partNames.length - 1) {
					++this.partIndex;
					if (this.hero.getEquipment()[this.partIndex] != null) {
						this.descriptionLabel.setWrappedText(this.hero.getEquipment()[this.partIndex].getDescription());
					} else {
						this.descriptionLabel.setWrappedText(null);
					}
				}
			} else {
				if ((keyCode & KeyCodes.BACK) != 0) {
					// Back in slot mode is the only path that returns true.
					return true;
				}

				if ((keyCode & (KeyCodes.NUM5 | KeyCodes.FIRE | KeyCodes.SELECT)) != 0) {
					this.UIState = 2;
					// The second argument to findSlots is 1 for female heroes and 0 otherwise.
					if (this.hero.isFemale()) {
						this.availableItems = Inventory.getInstance().findSlots(this.partIndex, 1);
					} else {
						this.availableItems = Inventory.getInstance().findSlots(this.partIndex, 0);
					}

					// One extra entry at index 0 holds the unequip option; items[i] and
					// itemCounts[i] come from availableItems[i - 1].
					this.items = new String[this.availableItems.length + 1];
					this.itemCounts = new String[this.availableItems.length + 1];

					for (int i = 1; i < this.items.length; ++i) {
						this.items[i] = this.availableItems[i - 1].getItem().getName();
						this.itemCounts[i] = String.valueOf(this.availableItems[i - 1].getCount());
					}

					// The scrollbar is shown only when the list, including the unequip entry, has
					// more entries than visibleRows.
					if (this.items.length > this.visibleRows) {
						this.itemListPanel.setScrollbarEnabled(true);
						this.itemListPanel.setValue(0);
					} else {
						this.itemListPanel.setScrollbarEnabled(false);
					}

					this.items[0] = this.unequipLabel;
					// Each opening starts at the top with the unequip row selected and no
					// description.
					this.equipSlotIndex = 0;
					this.currentSelectedItem = 0;
					this.descriptionLabel.setWrappedText(null);
				}
			}
		} else if (this.UIState == 2) {
			if ((keyCode & (KeyCodes.NUM2 | KeyCodes.UP)) != 0) {
				// Moves the highlight up first; only when it is on the top visible row does the
				// window scroll back.
				if (this.currentSelectedItem > 0 | this.equipSlotIndex > 0) {
					if (this.currentSelectedItem > 0) {
						--this.currentSelectedItem;
					} else if (this.equipSlotIndex > 0) {
						--this.equipSlotIndex;
					}

					if (this.currentSelectedItem + this.equipSlotIndex > 0) {
						this.descriptionLabel.setWrappedText(this.availableItems[this.currentSelectedItem - 1 + this.equipSlotIndex].getItem().getDescription());
					} else {
						this.descriptionLabel.setWrappedText(null);
					}

					if (this.items.length > this.visibleRows) {
						// Maps the offset to a 0 to 100 scrollbar value, where the largest offset
						// is items.length - visibleRows; 10 entries and 6 visible rows give 2 *
						// 100 / 4 = 50 at offset 2 and 100 at offset 4.
						this.itemListPanel.setValue(this.equipSlotIndex * 100 / (this.items.length - this.visibleRows));
					}
				}
			} else if ((keyCode & (KeyCodes.NUM8 | KeyCodes.DOWN)) != 0) {
				// Stops at the last entry; the highlight moves down until the bottom visible row,
				// after which the window scrolls instead.
				if (this.currentSelectedItem + this.equipSlotIndex < this.items.length - 1) {
					if (this.currentSelectedItem < this.visibleRows - 1) {
						++this.currentSelectedItem;
					} else {
						++this.equipSlotIndex;
					}

					if (this.currentSelectedItem + this.equipSlotIndex > 0) {
						this.descriptionLabel.setWrappedText(this.availableItems[this.currentSelectedItem - 1 + this.equipSlotIndex].getItem().getDescription());
					} else {
						this.descriptionLabel.setWrappedText(null);
					}

					if (this.items.length > this.visibleRows) {
						this.itemListPanel.setValue(this.equipSlotIndex * 100 / (this.items.length - this.visibleRows));
					}
				}
			} else {
				// Back skips the equip step and falls through to refreshDescription with the
				// equipment unchanged; any other key that is not confirm returns at once.
				if ((keyCode & KeyCodes.BACK) == 0) {
					if ((keyCode & (KeyCodes.NUM5 | KeyCodes.FIRE | KeyCodes.SELECT)) == 0) {
						return false;
					}

					// The current item is removed first, so the unequip row leaves the part empty
					// and any other row replaces the item.
					if (this.hero.getEquipment()[this.partIndex] != null) {
						this.hero.unequip(this.partIndex);
					}

					if (this.currentSelectedItem + this.equipSlotIndex > 0) {
						this.hero.equip(this.partIndex, this.availableItems[this.currentSelectedItem - 1 + this.equipSlotIndex]);
					}
				}

				// Returns to slot mode after either confirm or back.
				this.refreshDescription();
			}
		}

		return false;
	}
}
