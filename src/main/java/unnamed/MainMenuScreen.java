/*
 * Title screen and main menu, run as a state machine. It starts on a blinking prompt, unrolls a
 * scroll panel, and then lets left and right choose an entry drawn as one row of a label strip
 * image. Choosing an entry starts the game, opens the save panel, opens the sound dialog, opens a
 * scrolling text panel, or exits. keyPressed changes state, tick animates the blink, the unrolling
 * and the arrows, and paint draws according to state. load must run first, because it creates
 * every image, dialog and layout value the other methods use.
 */
package unnamed;

import garredor.GarreDorMidlet;
import garredor.GameCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends LoadableScreen {

    /**
     * Holds one of the STATE_ constants; it decides which keys act and what paint draws.
     */
    private int state;
    private static final int
            STATE_START_PROMPT = 0,
            STATE_SLIDE_IN = 1,
            STATE_MAIN = 2,
            STATE_LOAD_GAME = 3,
            STATE_OPTIONS = 4,
            STATE_MAIN_PANEL_TEXT = 5,
            STATE_STORY = 6;

    private Image coverImage;
    private Image arrowImage;
    private Image fontImage;
    private Image[] scrollImages;

    /**
     * Layout values computed in load from image sizes; panelX and panelWidth change during the
     * slide-in.
     */
    private int leftX, panelX, panelWidth, scrollWidth;
    private int centerY, panelY, panelHeight;
    private int scrollCount;
    private int[] scrollYs;

    private int fontX, fontY, fontWidth, fontHeight;
    private int introY;

    /**
     * tick counts blinkCounter up to blinkInterval and then flips blinkToggle between 0 and 1, so
     * each blink phase lasts 11 ticks; the prompt is drawn only while the toggle is 0.
     */
    private int blinkInterval = 10;
    private int blinkCounter;
    private int blinkToggle;

    private int selectedIndex;
    private int leftArrowPhase;
    private int rightArrowPhase;
    /**
     * tick cycles through these to push the arrows 1, 2, 3, 2 pixels outward.
     */
    private int[] arrowOffsets = {1, 2, 3, 2};

    private Font font;
    private int[] menuOptions;
    private ChoiceDialog optionsMenu;
    private TextPanel textPanel;
    private Image okImage;
    private Image backImage;

    {
        // Each value is both the action code tested in keyPressed and the row of fontImage drawn
        // for the entry; load splits that image into 7 rows, and exit uses row 6.
        menuOptions = new int[]{
                0,//START_NEW;
                1,
                2,//OPTIONS;
                3,//DISTRIBUTE;
                4,//story;
                6,//EXIT
        };
    }

    private String distributorText = "发行商$甲公司$客服电话：$000-00000000$$制作群：$乙团队$游戏策划：张三$游戏程序：李四$游戏美术：王五，赵六";
    public static String storyText;

    static {
        storyText = "全新的上古传说，为你解开上古神兵之迷，何为正？何为邪？世间已经善恶难分，男主角煜风因缘际会碰上女主角公孙雪，是命运的安排，还是邪力的控制，不论如何，主角因此而踏上一段未知的旅途。$操作说明:$2/上方向键：向上移动$4/左方向键：向左移动$6/右方向键：向右移动$8/下方向键：向下移动$左功能键：确定$右功能键：返回$0键：跑/走切换$$人物状态说明：$怒：当人物受伤的量累积到一定程度后人物自动进入怒的状态，在怒状态下可以发动人物的绝技，而且人物的攻击力也会增加50%，怒状态维持10秒后消失。$毒：人物中毒后每3秒损失5%的体力，毒状态维持25秒。$灼伤：人物进入灼伤状态后，每3秒损失3%的体力和5%的行动量，灼伤状态维持25秒。$冰封：人物进入冰封状态后，人物速度降低20%，冰封状态维持25秒。";
    }

    private String pressFiveText = "按5键";

    private SaveMenuScreen inputPanel;

    public final void keyPressed(int keyCode) {
        int i;
        // While the load panel is open every key goes to it; a true return closes it and goes back
        // to the menu.
        if (state == STATE_LOAD_GAME) {
            if (inputPanel.handleKeys(keyCode)) {
                inputPanel.release();
                state = STATE_MAIN;
            }
        } else if ((keyCode & (KeyCodes.NUM4 | KeyCodes.LEFT)) != 0) {
            if (state == STATE_MAIN) {
                // Selection stops at both ends instead of wrapping.
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
            }
        } else if ((keyCode & (KeyCodes.NUM6 | KeyCodes.RIGHT)) != 0) {
            if (state == STATE_MAIN) {
                if (selectedIndex < menuOptions.length - 1) {
                    selectedIndex++;
                }
            }
        } else if ((keyCode & (KeyCodes.NUM2 | KeyCodes.UP)) != 0) {
            if (state == STATE_OPTIONS) {
                optionsMenu.selectPrevious();
            } else if (state == STATE_MAIN_PANEL_TEXT || state == STATE_STORY) {
                textPanel.scrollUp();
            }
        } else if ((keyCode & (KeyCodes.NUM8 | KeyCodes.DOWN)) != 0) {
            if (state == STATE_OPTIONS) {
                optionsMenu.selectNext();
            } else if (state == STATE_MAIN_PANEL_TEXT || state == STATE_STORY) {
                textPanel.scrollDown();
            }
        } else if ((keyCode & KeyCodes.SOFT_RIGHT) != 0) {
            // Soft-right only closes an open dialog or text panel; in other states it does
            // nothing.
            if (state == STATE_OPTIONS) {
                optionsMenu.close();
                state = STATE_MAIN;
            } else if (state == STATE_MAIN_PANEL_TEXT || state == STATE_STORY) {
                textPanel.close();
                state = STATE_MAIN;
            }
        } else if ((keyCode & (KeyCodes.NUM5 | KeyCodes.FIRE)) != 0) {
            if (state == STATE_START_PROMPT) {
                state = STATE_SLIDE_IN;
            } else if (state == STATE_MAIN) {
                i = menuOptions[selectedIndex];
                if (i == 0) {
                    GameCanvas.setNextScreen(new GameScene());
                }
                else if (i == 1) {
                    inputPanel.open(true);
                    state = STATE_LOAD_GAME;
                } else if (i == 2) {//设置游戏选项
                    optionsMenu.setItems(SoundOptionScreen.optionLabels);
                    // Preselects the current setting: row 0 when sound is on, row 1 when it is
                    // off.
                    if (GameCanvas.soundOn) {
                        optionsMenu.setSelectedIndex(0);
                    } else {
                        optionsMenu.setSelectedIndex(1);
                    }
                    state = STATE_OPTIONS;
                } else if (i == 3) {
                    textPanel.setText(distributorText);
                    state = STATE_MAIN_PANEL_TEXT;
                } else if (i == 4) {
                    textPanel.setText(storyText);
                    state = STATE_STORY;
                } else if (i == 6) {
                    GarreDorMidlet.exit();
                } else if (i == 5) {//游戏推荐
                    GarreDorMidlet.more();
                }

            } else if (state == STATE_OPTIONS) {
                // Only a change is applied; choosing the current setting just closes the dialog.
                if (GameCanvas.soundOn) {
                    if (optionsMenu.getSelectedIndex() == 1) {
                        SoundPlayer.stop();
                        GameCanvas.soundOn = false;
                    }
                } else {
                    if (optionsMenu.getSelectedIndex() == 0) {
                        GameCanvas.soundOn = true;//启用时播放背景音乐
                        SoundPlayer.play(0, GameCanvas.getMusicPath(0));
                    }
                }
                optionsMenu.close();
                state = STATE_MAIN;
            }
        }
    }

    public final void keyReleased(int keyCode) {

    }

    public final void load() throws IOException {
        GameCanvas.initManagers();
        System.gc();
        progress = 50;

        String basePath = "/resources/inter/mainMenu/b/";
        coverImage = Image.createImage(basePath + "cover2.png");
        fontImage = Image.createImage(basePath + "font.png");
        arrowImage = Image.createImage(basePath + "arrow.png");
        FrameWidget.loadImages();
        okImage = Image.createImage("/resources/inter/button/ok.png");
        backImage = Image.createImage("/resources/inter/button/back.png");

        scrollImages = new Image[3];
        for (int i = 0; i < scrollImages.length; i++) {
            scrollImages[i] = Image.createImage(basePath + "scroll" + (i + 1) + ".png");
        }

        // Centres the scroll half its height plus 20 px above the bottom. For example, a screen
        // 320 high with a scroll image 60 high gives 320 - 20 - 30 = 270.
        centerY = screenHeight - 20 - scrollImages[1].getHeight() / 2;

        scrollYs = new int[3];
        for (int i = 0; i < scrollYs.length; i++) {
            scrollYs[i] = centerY - scrollImages[i].getHeight() / 2;
        }
        panelHeight = scrollImages[2].getHeight();
        panelY = centerY - panelHeight / 2;

        // Leaves a 20 px margin on each side plus room for both end pieces. For example, width 240
        // with 16 px ends gives 240 - 40 - 32 = 168 and leftX 36.
        scrollWidth = screenWidth - 40 - (scrollImages[0].getWidth() << 1);
        leftX = (screenWidth - scrollWidth) / 2;

        // Ceiling division gives the number of middle tiles. For example, 136 px of 20 px tiles
        // needs 7, and the part that overruns is clipped in paint.
        int n = scrollWidth - (scrollImages[1].getWidth() << 1);
        this.scrollCount = n / scrollImages[2].getWidth();
        if (n % scrollImages[2].getWidth() != 0) {
            this.scrollCount++;
        }

        fontWidth = fontImage.getWidth();
        // The label image holds 7 stacked rows of equal height.
        fontHeight = fontImage.getHeight() / 7;
        fontX = screenWidth / 2 - fontWidth / 2;
        fontY = centerY - fontHeight / 2;
        font = boldFont;
        introY = centerY - font.getHeight() / 2;
        // The panel starts with zero width and is widened by the slide-in in tick.
        panelWidth = 0;
        panelX = (screenWidth - panelWidth) / 2;
        blinkCounter = 0;
        blinkToggle = 0;

        optionsMenu = new ChoiceDialog();
        textPanel = new TextPanel();

        inputPanel = new SaveMenuScreen();

        state = STATE_START_PROMPT;

        if (GameCanvas.soundOn) {
            SoundPlayer.play(0, GameCanvas.getMusicPath(0));//加载时播放背景音乐
        }
    }

    public final void release() {
        coverImage = null;
        arrowImage = null;
        for (int i = 0; i < scrollImages.length; i++) {
            scrollImages[i] = null;
        }
        scrollImages = null;
        okImage = null;
        backImage = null;
        fontImage = null;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x261a19);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.drawImage(coverImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

        if (state == STATE_START_PROMPT) {
            if (blinkToggle == 0) {
                TextOutliner.drawOutlinedString(g, pressFiveText, screenWidth / 2, introY,
                        Graphics.TOP | Graphics.HCENTER, 0xffffff, 0x000000);
            }
        }
        if (state == STATE_SLIDE_IN || state == STATE_MAIN ||
                state == STATE_OPTIONS || state == STATE_MAIN_PANEL_TEXT || state == STATE_STORY) {
            // The clip widens with panelWidth, so the scroll body appears from the centre outward.
            g.setClip(panelX, panelY, panelWidth, panelHeight);

            for (int i = 0; i < scrollCount; i++) {
                g.drawImage(scrollImages[2], leftX + scrollImages[1].getWidth() + i * scrollImages[2].getWidth(),
                        scrollYs[2], Graphics.TOP | Graphics.LEFT);
            }
            SpriteSheet.getInstance().drawImageTransformed(g,
                    scrollImages[1], leftX, scrollYs[1], Graphics.TOP | Graphics.LEFT, 4);
            g.drawImage(scrollImages[1], leftX + scrollWidth, scrollYs[1], Graphics.TOP | Graphics.RIGHT);
            g.setClip(0, 0, screenWidth, screenHeight);
            // End pieces are drawn outside the clip at the panel edges, so they move outward as
            // the panel opens.
            SpriteSheet.getInstance().drawImageTransformed(g,
                    scrollImages[0], panelX, scrollYs[0], Graphics.TOP | Graphics.RIGHT, 4);
            g.drawImage(scrollImages[0], panelX + panelWidth, scrollYs[0], Graphics.TOP | Graphics.LEFT);
        }
        if (state == STATE_MAIN || state == STATE_OPTIONS || state == STATE_MAIN_PANEL_TEXT || state == STATE_STORY) {
            g.setClip(fontX, fontY, fontWidth, fontHeight);
            // The image is shifted up by the entry's row count so the clip window shows that
            // label. For example, value 2 with 20 px rows draws at fontY - 40.
            g.drawImage(fontImage, screenWidth / 2, fontY - menuOptions[selectedIndex] * fontHeight,
                    Graphics.TOP | Graphics.HCENTER);
            // Each arrow appears only if the selection can move that way.
            if (selectedIndex > 0) {
                g.setClip(0, 0, screenWidth, screenHeight);
                SpriteSheet.getInstance().drawImageTransformed(g, arrowImage, fontX - arrowOffsets[leftArrowPhase],
                        centerY, Graphics.VCENTER | Graphics.RIGHT, 4);
            }
            if (selectedIndex < menuOptions.length - 1) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(arrowImage, fontX + fontWidth + arrowOffsets[rightArrowPhase], centerY,
                        Graphics.VCENTER | Graphics.LEFT);
            }
        }
        if (state == STATE_LOAD_GAME) {
            inputPanel.paint(g);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(okImage, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(backImage, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }
        // Dialogs are painted last so they sit above the menu.
        if (!optionsMenu.isClosed()) {
            optionsMenu.paint(g);
        }
        if (!textPanel.isClosed()) {
            textPanel.paint(g);
        }
    }

    public final void tick() {
        if (state == STATE_START_PROMPT) {
            if (blinkCounter < blinkInterval) {
                blinkCounter++;
            } else {
                blinkCounter = 0;
                blinkToggle = (++blinkToggle) % 2;
            }
        } else if (state == STATE_SLIDE_IN) {
            // Each tick closes half the remaining gap, then snaps once within 4 px. With
            // scrollWidth 168 the widths run 0, 84, 126, 147, 157, 162, 165, and then 168, where
            // the state becomes STATE_MAIN.
            if (panelWidth < scrollWidth - 4) {
                panelWidth += (scrollWidth - panelWidth) / 2;
            } else {
                panelWidth = scrollWidth;
                state = STATE_MAIN;
            }
            // Recentres the panel after every width change.
            panelX = (screenWidth - panelWidth) / 2;
        } else if (state == STATE_MAIN || state == STATE_OPTIONS || state == STATE_MAIN_PANEL_TEXT || state == STATE_STORY) {
            // An arrow's phase advances only while that arrow is shown.
            if (selectedIndex > 0) {
                leftArrowPhase = (++leftArrowPhase) % arrowOffsets.length;
            }
            if (selectedIndex < menuOptions.length - 1) {
                rightArrowPhase = (++rightArrowPhase) % arrowOffsets.length;
            }
        }
        // The dialogs update on every tick whatever the state.
        optionsMenu.update();
        textPanel.update();
    }
}
