/*
 * Shop screen listing nine fixed entries, most of them paid through the midlet's buy call, in a
 * framed list between a title bar and a two-line description box. init builds the layout and items
 * and must run before paint, handleKey or tick; release drops everything, so init is needed again
 * afterwards. The selected entry is cursor + scrollOffset: cursor is the highlighted row within
 * the visible window and scrollOffset is the first item shown. handleKey returns true when the
 * caller should leave the screen, either on Back or after opening the skill screen.
 */
package unnamed;

import garredor.GarreDorMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopMenu {
   private FrameWidget titleArea;
   private FrameWidget listArea;
   private ScrollingText infoBox;
   private Font titleFont;
   private Font itemFont;
   private Font descFont;
   private ShopItem[] items;
   private String shopName = "神秘商店";
   private int titleX;
   private int titleY;
   private int visibleRows;
   private int scrollOffset;
   private int infoGap = 1;
   private int rowGap = 1;
   private int cursor;
   /**
    * Text for entry 7 once isCompleted is true. Index 0 is used while isMusicEnabled is set, index
    * 1 otherwise.
    */
   private String[] toggleLabels = new String[]{"“辟邪”功能 关", "“辟邪”功能 开"};
   private String[] toggleHints = new String[]{"百妖缠身，遇怪触发战斗", "众妖回避，遇怪不战斗"};
   private MessageBox popup;
   private Image background;

   public ShopMenu() {
   }

   public final void init() {
      try {
         this.background = Image.createImage("/resources/inter/frame/b/bg1.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.titleFont = LoadableScreen.boldFont;
      int width = LoadableScreen.screenWidth;
      int height = this.titleFont.getHeight();
      this.titleArea = new FrameWidget(0, 1, 0);
      this.titleArea.setWidth(width);
      this.titleArea.layoutHeight(height + 4);
      this.titleArea.setX(0);
      this.titleArea.setY(0);
      // Centres the shop name inside the title frame's inner area.
      this.titleX = this.titleArea.getInnerX() + (this.titleArea.getInnerWidth() - this.titleFont.stringWidth(this.shopName)) / 2;
      this.titleY = this.titleArea.getInnerY() + (this.titleArea.getInnerHeight() - this.titleFont.getHeight()) / 2;
      this.descFont = LoadableScreen.smallFont;
      // The description box holds exactly two small-font lines plus infoGap.
      height = (this.descFont.getHeight() << 1) + this.infoGap;
      this.infoBox = new ScrollingText(true);
      this.infoBox.setWidth(LoadableScreen.screenWidth);
      this.infoBox.setHeight(height);
      this.infoBox.setX(0);
      this.infoBox.setY(LoadableScreen.screenHeight - this.infoBox.getHeight());
      this.itemFont = LoadableScreen.normalFont;
      this.listArea = new FrameWidget(1, 0, 0);
      this.listArea.setWidth(LoadableScreen.screenWidth);
      // The list takes whatever height the title bar and description box leave.
      this.listArea.setHeight(LoadableScreen.screenHeight - this.titleArea.getHeight() - this.infoBox.getHeight());
      this.listArea.setX(0);
      this.listArea.setY(this.titleArea.getHeight());
      // Rows are first counted with a 1-pixel gap, then the spare height is spread over the gaps.
      // An inner height of 150 with a 16-pixel font gives 150/17 = 8 rows and a gap of
      // (150-8*16)/7 = 3.
      this.visibleRows = this.listArea.getInnerHeight() / (this.itemFont.getHeight() + this.rowGap);
      this.rowGap = (this.listArea.getInnerHeight() - this.visibleRows * this.itemFont.getHeight()) / (this.visibleRows - 1);
      // Array slots define the menu order and the indices tested in handleKey and paint. The third
      // constructor argument is the price passed to buy.
      this.items = new ShopItem[9];
      this.items[1] = new ShopItem(this, "双倍经验", this.infoBox.wrapText("升级太慢,经验太少?只需发送1条短信秘籍就可以永久得到双倍经验.升级快如雷电!"), (byte)12, 1, 2);
      this.items[3] = new ShopItem(this, "神行太保", this.infoBox.wrapText("江湖路险,万妖缠身?帮助主角永久开启神行太保(大地图上双倍行走速度),只需发送1条短信秘籍"), (byte)2, 2, 2);
      this.items[0] = new ShopItem(this, "技能强化与学习", this.infoBox.wrapText("技能强化与学习"), (byte)0, 0, 0);
      this.items[2] = new ShopItem(this, "双倍金钱", this.infoBox.wrapText("发送1条短信秘籍,马上可以得到双倍金钱的奖励,怪物源源不断地把金钱献上,如此快乐之事,你还不心动?"), (byte)13, 1, 2);
      this.items[5] = new ShopItem(this, "包罗万有", this.infoBox.wrapText("一次性发送短信秘籍3条,马上得到双倍经验,双倍金钱与神行太保三大功能!现在发送还可以免费得到一万元金钱的奖励!"), (byte)16, 1, 6);
      this.items[4] = new ShopItem(this, "富甲天下", this.infoBox.wrapText("天上掉下个金馅饼,让主角成为大富翁,只需发送1条短信秘籍，马上获得一万大元"), (byte)5, 1, 2);
      this.items[6] = new ShopItem(this, "解除等级限制", this.infoBox.wrapText("因为上古的封印,主角的力量受到限制,帮助主角永久解开等级限制的束缚,只需发送1条短信秘籍"), (byte)10, 1, 2);
      this.items[7] = new ShopItem(this, "激活战斗开关", this.infoBox.wrapText("云路万里,百邪不侵,想要得到“辟邪”神兽的能力,只需发送短信秘籍1条，让众妖退避,从此自由行于迷宫而永不受阻"), (byte)9, 2, 2);
      this.items[8] = new ShopItem(this, "连升5级", this.infoBox.wrapText("发送1条短信秘籍,然后对着天空大喊:“傲雪之神,赐我力量!”,人物就可以连升5级(只限于当前队伍里面的人物)"), (byte)14, 1, 2);
      // The scrollbar appears only when fewer than nine rows fit.
      if (this.visibleRows < this.items.length) {
         this.listArea.setScrollbarEnabled(true);
         this.updateScrollBar();
      }

      this.popup = new MessageBox();
      this.scrollOffset = 0;
      this.cursor = 0;
      // The screen starts with entry 0's description shown.
      this.infoBox.setLines(ShopItem.getDescLines(this.items[this.cursor + this.scrollOffset]));
   }

   public final void release() {
      this.titleFont = null;
      this.itemFont = null;
      this.descFont = null;
      this.titleArea = null;
      this.infoBox = null;
      this.listArea = null;
      this.popup = null;
      this.items = null;
      this.background = null;
   }

   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
      this.titleArea.paint(graphics);
      graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
      graphics.setFont(this.titleFont);
      TextOutliner.drawOutlinedString(graphics, this.shopName, this.titleX, this.titleY, Graphics.TOP | Graphics.LEFT, 16707705, 5647106);
      this.listArea.paint(graphics);
      // Clips to the list frame minus its border so the background image and the overlay stay
      // inside it.
      graphics.setClip(this.listArea.getX() + FrameWidget.getBorderCount(), this.listArea.getY() + FrameWidget.getBorderThickness(), this.listArea.getWidth() - 2 * FrameWidget.getBorderCount(), this.listArea.getHeight() - 2 * FrameWidget.getBorderThickness());
      // The background is anchored to the bottom-right corner of the inner area.
      graphics.drawImage(this.background, this.listArea.getInnerX() + this.listArea.getInnerWidth(), this.listArea.getInnerY() + this.listArea.getInnerHeight(), Graphics.BOTTOM | Graphics.RIGHT);
      if (this.visibleRows < this.items.length) {
         this.listArea.drawOverlay(graphics);
      }

      graphics.setClip(this.listArea.getInnerX(), this.listArea.getInnerY(), this.listArea.getInnerWidth(), this.listArea.getInnerHeight());
      graphics.setColor(11694880);
      // The highlight bar sits at the cursor row, using the same row pitch (font height plus
      // rowGap) as the text below.
      graphics.fillRect(this.listArea.getInnerX(), this.listArea.getInnerY() + this.cursor * (this.itemFont.getHeight() + this.rowGap), this.listArea.getInnerWidth(), this.itemFont.getHeight());
      graphics.setFont(this.itemFont);

      // The loop stops early when the window would run past the last item.
      for(int row = 0; row < this.visibleRows && row + this.scrollOffset < this.items.length; ++row) {
         int rowY = this.listArea.getInnerY() + row * (this.itemFont.getHeight() + this.rowGap);
         if (this.cursor != row) {
            graphics.setColor(5255428);
         } else {
            graphics.setColor(16707705);
         }

         // The condition reduces to entry 7 with isCompleted true; in that case the toggle label
         // replaces the item name.
         if (row + this.scrollOffset == 7 && (row + this.scrollOffset != 7 || GameData2.getInstance().isCompleted())) {
            int labelIndex = GameData2.getInstance().isMusicEnabled() ? 0 : 1;
            // Anchor 17 is HCENTER|TOP, so each row is centred on the screen width.
            graphics.drawString(this.toggleLabels[labelIndex], LoadableScreen.screenWidth / 2, rowY, 17);
         } else {
            graphics.drawString(ShopItem.getName(this.items[row + this.scrollOffset]), LoadableScreen.screenWidth / 2, rowY, 17);
         }
      }

      this.infoBox.paint(graphics);
      if (!this.popup.isClosed()) {
         this.popup.drawText(graphics);
      }

   }

   private void updateScrollBar() {
      if (this.visibleRows < 9) {
         // Maps the offset to 0-100 over the scrollable range: with 6 visible rows, offset 2 gives
         // 2*100/3 = 66.
         this.listArea.setValue(this.scrollOffset * 100 / (9 - this.visibleRows));
      }

   }

   public final boolean handleKey(int keys) {
      // An open popup takes the key and closes. Other keys are processed only when isClosed
      // reports true, so in any other popup state the key is ignored.
      if (this.popup.isOpen()) {
         this.popup.close();
      } else if (this.popup.isClosed()) {
         if ((keys & (KeyCodes.UP | KeyCodes.UP_ALT)) != 0) {
            // Up moves the highlight first and scrolls only when the highlight is already on the
            // top row.
            if (this.cursor > 0) {
               --this.cursor;
            } else if (this.scrollOffset > 0) {
               --this.scrollOffset;
            }

            this.updateScrollBar();
            int hintIndex;
            // Entry 7 shows the toggle hint once isCompleted is true; otherwise the item's stored
            // description is shown.
            if (this.cursor + this.scrollOffset == 7 && (this.cursor + this.scrollOffset != 7 || GameData2.getInstance().isCompleted())) {
               hintIndex = GameData2.getInstance().isMusicEnabled() ? 0 : 1;
               this.infoBox.setWrappedText(this.toggleHints[hintIndex]);
            } else {
               this.infoBox.setLines(ShopItem.getDescLines(this.items[this.cursor + this.scrollOffset]));
            }
         } else if ((keys & (KeyCodes.DOWN | KeyCodes.DOWN_ALT)) != 0) {
            // Index 8 is the last item, so Down does nothing there. Otherwise the cursor moves
            // down until it reaches the bottom visible row, and then the window scrolls.
            if (this.cursor + this.scrollOffset < 8) {
               if (this.cursor < this.visibleRows - 1) {
                  ++this.cursor;
               } else {
                  ++this.scrollOffset;
               }

               this.updateScrollBar();
               int hintIndex;
               if (this.cursor + this.scrollOffset == 7 && (this.cursor + this.scrollOffset != 7 || GameData2.getInstance().isCompleted())) {
                  hintIndex = GameData2.getInstance().isMusicEnabled() ? 0 : 1;
                  this.infoBox.setWrappedText(this.toggleHints[hintIndex]);
               } else {
                  this.infoBox.setLines(ShopItem.getDescLines(this.items[this.cursor + this.scrollOffset]));
               }
            }
         } else {
            if ((keys & (KeyCodes.FIRE | KeyCodes.SELECT | KeyCodes.CONFIRM)) != 0) {
               boolean levelCapped = false;
               int index;
               // Entry 0 is free: it opens the skill screen and returns true to leave the shop. If
               // the name of GameData's current entry equals 迷境, a popup is shown instead.
               if (this.cursor + this.scrollOffset == 0) {
                  if (!GameData.getInstance().getCurrent().getName().equals("迷境")) {
                     SkillScreen.getInstance().initScreen(GameData2.getInstance().getLinkTable());
                     return true;
                  }

                  this.popup.setText("神秘商店正在装修中。。。");
               } else if (this.cursor + this.scrollOffset == 1 && GameData2.getInstance().isTutorialShown()) {
                  this.popup.setText("你已购买该功能");
               } else {
                  if (this.cursor + this.scrollOffset == 2 && GameData2.getInstance().isSoundEnabled()) {
                     this.popup.setText("你已购买该功能");
                     return false;
                  }

                  if (this.cursor + this.scrollOffset == 3 && GameData2.getInstance().isNewGame()) {
                     this.popup.setText("你已购买该功能");
                     return false;
                  }

                  if (this.cursor + this.scrollOffset == 5 && GameData2.getInstance().isTutorialShown() && GameData2.getInstance().isSoundEnabled() && GameData2.getInstance().isNewGame()) {
                     this.popup.setText("你已购买该功能");
                     return false;
                  }

                  if (this.cursor + this.scrollOffset == 6 && GameData2.getInstance().isHardMode()) {
                     this.popup.setText("你已购买该功能");
                     return false;
                  }

                  // Entry 8 is refused if any hero would exceed the value of getStartingLives
                  // after gaining five levels. This check is skipped once isHardMode is true.
                  if (this.cursor + this.scrollOffset == 8 && !GameData2.getInstance().isHardMode()) {
                     for(index = 0; index < EventManager.getInstance().getHeroCount(); ++index) {
                        Hero hero;
                        if ((hero = EventManager.getInstance().getHero(index)).getLevel() + 5 > GameData2.getInstance().getStartingLives()) {
                           levelCapped = true;
                           break;
                        }
                     }

                     if (levelCapped) {
                        this.popup.setText("人物等级已满，不能继续升级，请先解除等级限制");
                        return false;
                     }
                  }

                  // Once entry 7 is owned, selecting it flips the flag behind the toggle without
                  // charging or saving.
                  if (this.cursor + this.scrollOffset == 7 && GameData2.getInstance().isCompleted()) {
                     GameData2.getInstance().setMusicEnabled(!GameData2.getInstance().isMusicEnabled());
                     index = GameData2.getInstance().isMusicEnabled() ? 0 : 1;
                     this.infoBox.setWrappedText(this.toggleHints[index]);
                  } else {
                     // buy receives the item's name, price, kind and level; when it returns true,
                     // the matching reward below is applied.
                     if (GarreDorMidlet.buy(ShopItem.getName(this.items[this.cursor + this.scrollOffset]), ShopItem.getPrice(this.items[this.cursor + this.scrollOffset]), ShopItem.getKind(this.items[this.cursor + this.scrollOffset]), ShopItem.getLevel(this.items[this.cursor + this.scrollOffset]))) {
                        switch(this.cursor + this.scrollOffset) {
                        case 1:
                           GameData2.getInstance().markTutorialShown();
                           break;
                        case 2:
                           GameData2.getInstance().enableSound();
                           break;
                        case 3:
                           GameData2.getInstance().startNewGame();
                           break;
                        case 4:
                           // Entry 4 adds 10000 gold on every successful purchase.
                           Inventory.getInstance().addGold(10000);
                           break;
                        case 5:
                           GameData2.getInstance().markTutorialShown();
                           GameData2.getInstance().enableSound();
                           // Entry 5 grants the rewards of entries 1, 2, 3 and 4 together.
                           GameData2.getInstance().startNewGame();
                           Inventory.getInstance().addGold(10000);
                           break;
                        case 6:
                           GameData2.getInstance().enableHardMode();
                           break;
                        case 7:
                           GameData2.getInstance().markCompleted();
                           break;
                        case 8:
                           // Each hero currently in the party gains five levels, stored as a byte.
                           for(index = 0; index < EventManager.getInstance().getHeroCount(); ++index) {
                              Hero member;
                              (member = EventManager.getInstance().getHero(index)).setLevel((byte)(member.getLevel() + 5));
                           }
                        }

                        this.popup.setText("购买" + ShopItem.getName(this.items[this.cursor + this.scrollOffset]) + "成功！请注意保存游戏进度！");
                        // Progress is written to save slot 0 right after every successful
                        // purchase.
                        SaveFile.getInstance().save(0);
                        // Entry 7's description switches to the toggle hint now that it is owned.
                        if (this.cursor + this.scrollOffset == 7) {
                           index = GameData2.getInstance().isMusicEnabled() ? 0 : 1;
                           this.infoBox.setWrappedText(this.toggleHints[index]);
                        }
                     } else {
                        this.popup.setText("购买失败！请检查话费余额是否足够和是否已允许游戏程序发送短信！");
                     }
                  }
               }
            } else if ((keys & KeyCodes.BACK) != 0) {
               // Back returns true so the caller closes the shop.
               return true;
            }
         }
      }

      return false;
   }

   public final void tick() {
      // Drives the popup, whose open and closed states gate handleKey and paint.
      this.popup.update();
   }
}
