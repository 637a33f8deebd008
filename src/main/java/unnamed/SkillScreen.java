/*
 * Runs a shop screen where skills are bought or upgraded with gold. initScreen must come first: it
 * builds one tab frame per category, a gold bar, a list box and a description footer, then fills
 * the list for tab 0. paintScreen draws these with a buy dialog and a message box on top, and
 * handleKey sends a key bitmask to whichever of message box, dialog or list is active. The
 * selected skill is always skills[selectedRow + scrollOffset], and its owned count indexes the
 * price arrays. Soft-right on the list drops the loaded data, so isLoaded turns false.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillScreen {
	private static SkillScreen instance = new SkillScreen();
	private SkillGroup skillGroups;
	private FrameWidget[] slots;
	private FrameWidget headerBar;
	private FrameWidget listBox;
	private ScrollingText footer;
	private FrameWidget goldBar;
	private MessageBox messageBox;
	/**
	 * Number of rows that fit in the list box at once, set by initScreen.
	 */
	private int visibleCount;
	private int scrollOffset;
	private int rowSpacing;
	private byte selectedIndex;
	/**
	 * Cursor row within the visible window; adding scrollOffset gives the index into skills.
	 */
	private int selectedRow;
	private Entity[] skills;
	private String[] skillLabels;
	/**
	 * Owned copies of each skill counted in the inventory. The count serves as the current level,
	 * with 3 or more meaning maxed, and it indexes prices and priceTexts.
	 */
	private int[] skillLevels;
	private Inventory player;
	private Font titleFont;
	private Font goldFont;
	private Font itemFont;
	private Font descFont;
	private Font buttonFont;
	private String goldText;
	private String goldLabel = "\u91d1\u94b1";
	private String notEnoughText;
	private String successText;
	private ChoiceDialog dialog;
	private final String[] dialogOptions;
	private Image background;
	/**
	 * Cost of the next level, indexed by the current level, so a skill at level 0 costs prices[0].
	 */
	private int[] prices;
	private String[] priceTexts;

	public SkillScreen() {
		this.notEnoughText = "\u91d1\u94b1\u4e0d\u8db3";
		this.successText = "\u8d2d\u4e70\u6210\u529f";
		this.dialogOptions = new String[]{"\u8fd4\u56de", "\u8d2d\u4e70"};
		this.prices = new int[]{3000, 3000, 4000};
		this.priceTexts = new String[]{"3000", "3000", "4000"};
	}

	public static SkillScreen getInstance() {
		return instance;
	}

	/**
	 * Rebuilds the tab's skills, levels and labels from the inventory; it must run before
	 * resetSelection or painting, which read these arrays. Each label takes one of three forms:
	 * not owned, upgradable with the next level number (level 2 shows 3), or maxed.
	 */
	private void updateSkillLabels() {
		this.skills = this.skillGroups.getSkillLists()[this.selectedIndex];
		this.skillLabels = new String[this.skills.length];
		this.skillLevels = this.player.countByType(this.skills);

		for (int i = 0; i < this.skillLevels.length; ++i) {
			if (this.skillLevels[i] == 0) {
				this.skillLabels[i] = new StringBuffer().append("\u5b66\u4e60\u6280\u80fd").append(this.skills[i].getName()).toString();
			} else if (this.skillLevels[i] < 3) {
				this.skillLabels[i] = new StringBuffer().append("\u5347\u7ea7").append(this.skills[i].getName()).append("\u5230Lv").append((this.skillLevels[i] + 1)).toString();
			} else {
				this.skillLabels[i] = new StringBuffer().append("\u6280\u80fd").append(this.skills[i].getName()).append("\u5df2\u6ee1\u7ea7").toString();
			}
		}

	}

	private void updateGoldText() {
		this.goldText = String.valueOf(this.player.getGold());
	}

	/**
	 * Moves the active header over the selected tab and returns the cursor to the top, turning the
	 * scrollbar on only when the list overflows.
	 */
	private void resetSelection() {
		this.headerBar.setX(this.selectedIndex * this.headerBar.getWidth());
		this.selectedRow = 0;
		this.scrollOffset = 0;
		if (this.skills.length > this.visibleCount) {
			this.listBox.setScrollbarEnabled(true);
			this.updateScroll();
		} else {
			this.listBox.setScrollbarEnabled(false);
		}

		// Needs at least one skill in the tab, since index 0 is read.
		this.footer.setWrappedText(this.skills[this.selectedRow + this.scrollOffset].getDescription());
	}

	private void updateScroll() {
		if (this.skills.length > this.visibleCount) {
			// Maps scrollOffset onto 0 to 100; for example, 12 skills with 5 visible and offset 7
			// give 100. The guard avoids dividing by zero when every skill fits.
			this.listBox.setValue(FixedMath.roundFixed(FixedMath.multiply(FixedMath.toFixed(100), FixedMath.divide(FixedMath.toFixed(this.scrollOffset), FixedMath.toFixed(this.skills.length - this.visibleCount)))));
		}

	}

	public final void initScreen(SkillGroup groups) {
		this.skillGroups = groups;
		this.titleFont = LoadableScreen.normalFont;
		this.goldFont = LoadableScreen.smallFont;
		this.itemFont = LoadableScreen.smallFont;
		this.descFont = LoadableScreen.smallFont;
		this.buttonFont = LoadableScreen.boldFont;
		// Tabs split the screen width equally; for example, 240 pixels over 3 categories gives 80
		// each.
		int tabWidth = LoadableScreen.screenWidth / this.skillGroups.getCategories().length;
		int titleHeight = this.titleFont.getHeight();
		int goldHeight = this.goldFont.getHeight();
		this.headerBar = new FrameWidget(0, 1, 0);
		this.headerBar.setWidth(tabWidth);
		// The active header is 4 pixels taller than the bold font so it stands above the inactive
		// tabs.
		this.headerBar.layoutHeight(this.buttonFont.getHeight() + 4);
		this.headerBar.setX(this.selectedIndex * tabWidth);
		this.headerBar.setY(0);
		this.slots = new FrameWidget[this.skillGroups.getCategories().length];

		for (int i = 0; i < this.skillGroups.getCategories().length; ++i) {
			this.slots[i] = new FrameWidget(0, 0, 0);
			this.slots[i].setWidth(tabWidth);
			this.slots[i].layoutHeight(titleHeight);
			this.slots[i].setX(i * tabWidth);
			// Inactive tabs are bottom-aligned with the taller active header.
			this.slots[i].setY(this.headerBar.getHeight() - this.slots[i].getHeight());
		}

		this.goldBar = new FrameWidget(2, 0, 0);
		this.goldBar.setX(0);
		this.goldBar.setY(this.headerBar.getHeight());
		this.goldBar.setWidth(LoadableScreen.screenWidth);
		this.goldBar.layoutHeight(goldHeight);
		this.footer = new ScrollingText(true);
		int descHeight = this.descFont.getHeight();
		this.footer.setWidth(LoadableScreen.screenWidth);
		this.footer.layoutHeight(descHeight);
		this.footer.setX(0);
		this.footer.setY(LoadableScreen.screenHeight - this.footer.getHeight());
		this.listBox = new FrameWidget(1, 0, 0);
		this.listBox.setX(0);
		this.listBox.setY(this.headerBar.getHeight() + this.goldBar.getHeight());
		this.listBox.setWidth(LoadableScreen.screenWidth);
		// The list takes whatever height is left between the gold bar and the footer.
		this.listBox.setHeight(LoadableScreen.screenHeight - this.headerBar.getHeight() - this.footer.getHeight() - this.goldBar.getHeight());
		// Each row needs the font height plus at least 1 pixel.
		this.visibleCount = this.listBox.getInnerHeight() / (this.itemFont.getHeight() + 1);
		// Leftover height is spread across the gaps; for example, inner height 100 with a 14-pixel
		// font gives 6 rows and (100 - 84) / 5 = 3 pixels of spacing. Fewer than two rows would
		// divide by zero.
		this.rowSpacing = (this.listBox.getInnerHeight() - this.itemFont.getHeight() * this.visibleCount) / (this.visibleCount - 1);
		this.player = Inventory.getInstance();
		this.selectedIndex = 0;
		this.messageBox = new MessageBox();
		this.dialog = new ChoiceDialog();
		this.updateSkillLabels();
		this.updateGoldText();
		// headerBar was placed using the old selectedIndex, so resetSelection repositions it after
		// the reset to 0; the labels are built first because resetSelection reads skills.
		this.resetSelection();

		try {
			this.background = Image.createImage("/resources/inter/frame/b/bg3.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public final void paintScreen(Graphics g) {
		g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
		g.setFont(this.titleFont);

		// Inactive tabs are drawn first so the active header, painted next, covers their edges.
		for (int i = 0; i < this.slots.length; ++i) {
			if (this.selectedIndex != i) {
				this.slots[i].paint(g);
				g.setColor(16707705);
				g.setClip(this.slots[i].getInnerX(), this.slots[i].getInnerY(), this.slots[i].getInnerWidth(), this.slots[i].getInnerHeight());
				g.drawString(this.skillGroups.getCategories()[i].getName(), this.slots[i].getInnerX() + this.slots[i].getInnerWidth() / 2, this.slots[i].getInnerY() + (this.slots[i].getInnerHeight() - this.titleFont.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
			}
		}

		this.headerBar.paint(g);
		g.setClip(this.headerBar.getInnerX(), this.headerBar.getInnerY(), this.headerBar.getInnerWidth(), this.headerBar.getInnerHeight());
		g.setFont(this.buttonFont);
		TextOutliner.drawOutlinedString(g, this.skillGroups.getCategories()[this.selectedIndex].getName(), this.headerBar.getInnerX() + this.headerBar.getInnerWidth() / 2, this.headerBar.getInnerY() + (this.headerBar.getInnerHeight() - this.buttonFont.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER, 16707705, 5647106);
		this.goldBar.paint(g);
		g.setClip(this.goldBar.getInnerX(), this.goldBar.getInnerY(), this.goldBar.getInnerWidth(), this.goldBar.getInnerHeight());
		g.setFont(this.goldFont);
		g.setColor(16707705);
		int goldY = this.goldBar.getInnerY() + (this.goldBar.getInnerHeight() - this.goldFont.getHeight()) / 2;
		g.drawString(this.goldLabel, this.goldBar.getInnerX(), goldY, Graphics.TOP | Graphics.HCENTER);
		g.drawString(this.goldText, this.goldBar.getInnerX() + this.goldBar.getInnerWidth(), goldY, Graphics.TOP | Graphics.RIGHT);
		this.listBox.paint(g);
		// Clips inside the border rings so the centered background image cannot cover the frame.
		g.setClip(this.listBox.getX() + FrameWidget.getBorderCount(), this.listBox.getY() + FrameWidget.getBorderThickness(), this.listBox.getWidth() - (FrameWidget.getBorderCount() << 1), this.listBox.getHeight() - (FrameWidget.getBorderThickness() << 1));
		g.drawImage(this.background, this.listBox.getX() + this.listBox.getWidth() / 2, this.listBox.getY() + this.listBox.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		this.listBox.drawOverlay(g);
		// drawOverlay leaves the clip at the full screen, so it is restored before the rows are
		// drawn.
		g.setClip(this.listBox.getX() + FrameWidget.getBorderCount(), this.listBox.getY() + FrameWidget.getBorderThickness(), this.listBox.getWidth() - (FrameWidget.getBorderCount() << 1), this.listBox.getHeight() - (FrameWidget.getBorderThickness() << 1));
		g.setColor(11694880);
		// Highlight bar behind the cursor row; the row pitch is the font height plus rowSpacing.
		g.fillRect(this.listBox.getInnerX(), this.listBox.getInnerY() + this.selectedRow * (this.itemFont.getHeight() + this.rowSpacing), this.listBox.getInnerWidth(), this.itemFont.getHeight());
		g.setFont(this.itemFont);

		// Stops at the window size or the end of the list, whichever comes first.
		for (int row = 0; row < this.visibleCount && row + this.scrollOffset < this.skills.length; ++row) {
			// Maxed skills keep their own color even when selected, and they show no price.
			if (this.skillLevels[row + this.scrollOffset] >= 3) {
				g.setColor(16711680);
			} else if (row == this.selectedRow) {
				g.setColor(16707705);
			} else {
				g.setColor(5255428);
			}

			int rowY = this.listBox.getInnerY() + row * (this.itemFont.getHeight() + this.rowSpacing);
			g.drawString(this.skillLabels[row + this.scrollOffset], this.listBox.getInnerX(), rowY, Graphics.TOP | Graphics.LEFT);
			if (this.skillLevels[row + this.scrollOffset] < 3) {
				// The current level indexes the price text, so the price shown is for the next
				// level.
				g.drawString(this.priceTexts[this.skillLevels[row + this.scrollOffset]], this.listBox.getInnerX() + this.listBox.getInnerWidth(), rowY, Graphics.TOP | Graphics.RIGHT);
			}
		}

		this.footer.paint(g);
		// Popups are painted last so they sit over the list; while one is neither closed nor open,
		// update advances it every frame.
		if (!this.dialog.isClosed()) {
			this.dialog.paint(g);
			if (!this.dialog.isOpen()) {
				this.dialog.update();
			}
		}

		if (!this.messageBox.isClosed()) {
			this.messageBox.drawText(g);
			if (!this.messageBox.isOpen()) {
				this.messageBox.update();
			}
		}

	}

	public final void handleKey(int keys) {
		// Any key closes an open message box, and list keys act only when both popups are closed.
		if (this.messageBox.isOpen()) {
			this.messageBox.close();
		} else if (this.dialog.isOpen()) {
			if ((keys & (KeyCodes.NUM2 | KeyCodes.UP)) != 0) {
				this.dialog.selectPrevious();
			} else if ((keys & (KeyCodes.NUM8 | KeyCodes.DOWN)) != 0) {
				this.dialog.selectNext();
			} else if ((keys & (KeyCodes.NUM5 | KeyCodes.FIRE | KeyCodes.SOFT_LEFT)) != 0) {
				// Only the second option buys; either option closes the dialog afterwards.
				if (this.dialog.getSelected().equals(this.dialogOptions[1])) {
					// Compares the price of the next level with the current gold.
					if (this.prices[this.skillLevels[this.selectedRow + this.scrollOffset]] <= this.player.getGold()) {
						this.player.removeGold(this.prices[this.skillLevels[this.selectedRow + this.scrollOffset]]);
						// Adding one more copy raises the owned count, so the rebuilt labels show
						// the next level; the skill must be an EquipmentItem for this cast.
						this.player.addStack(new LayerEntry((EquipmentItem)this.skills[this.selectedRow + this.scrollOffset], 1));
						this.updateSkillLabels();
						this.updateGoldText();
						this.messageBox.setText(this.successText);
					} else {
						this.messageBox.setText(this.notEnoughText);
					}
				}

				this.dialog.close();
			} else if ((keys & KeyCodes.SOFT_RIGHT) != 0) {
				this.dialog.close();
			}
		} else if (this.messageBox.isClosed() && this.dialog.isClosed()) {
			if ((keys & (KeyCodes.NUM4 | KeyCodes.LEFT)) != 0) {
				if (this.selectedIndex > 0) {
					--this.selectedIndex;
					this.updateSkillLabels();
					this.resetSelection();
				}
			} else if ((keys & (KeyCodes.NUM6 | KeyCodes.RIGHT)) != 0) {
				if (this.selectedIndex < this.skillGroups.getCategories().length - 1) {
					++this.selectedIndex;
					this.updateSkillLabels();
					this.resetSelection();
				}
			} else if ((keys & (KeyCodes.NUM2 | KeyCodes.UP)) != 0) {
				if (this.selectedRow > 0) {
					--this.selectedRow;
				} else if (this.scrollOffset > 0) {
					--this.scrollOffset;
				}

				this.updateScroll();
				this.footer.setWrappedText(this.skills[this.scrollOffset + this.selectedRow].getDescription());
			} else if ((keys & (KeyCodes.NUM8 | KeyCodes.DOWN)) != 0) {
				// The cursor moves down to the last visible row or the last skill, and after that
				// the list scrolls until its last skill is reached.
				if (this.selectedRow < this.visibleCount - 1 && this.selectedRow < this.skills.length - 1) {
					++this.selectedRow;
				} else if (this.selectedRow + this.scrollOffset < this.skills.length - 1) {
					++this.scrollOffset;
				}

				this.updateScroll();
				this.footer.setWrappedText(this.skills[this.scrollOffset + this.selectedRow].getDescription());
			} else if ((keys & (KeyCodes.NUM5 | KeyCodes.FIRE | KeyCodes.SOFT_LEFT)) != 0) {
				// Opens the buy dialog only below level 3, the number of prices, so maxed skills
				// cannot be bought.
				if (this.skillLevels[this.selectedRow + this.scrollOffset] < this.prices.length) {
					this.dialog.setItems(this.dialogOptions);
				}
			} else if ((keys & KeyCodes.SOFT_RIGHT) != 0) {
				// Clearing skillGroups is what makes isLoaded return false.
				this.skillGroups = null;
				this.skillGroups = null;
				this.background = null;
				this.messageBox = null;
				this.dialog = null;
				this.footer = null;
				this.slots = null;
				this.goldBar = null;
				this.skills = null;
				this.skillLabels = null;
				this.skillLevels = null;
			}
		}

	}

	public final boolean isLoaded() {
		return this.skillGroups != null;
	}
}
