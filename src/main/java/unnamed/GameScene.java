/*
 * Runs the in-game map scene: load brings in the shared map sprite sheet, the base script, any
 * pending save or scene change and the menu sub-screens, and release tears them down again. A
 * single state byte decides which part gets keys and paints: 0 is free play, 1 is the sliding
 * menu, and 2 to 8 are the screens it opens plus the shop menu. In free play, overlays, the screen
 * stack, shop panel, text page and skill screen take priority over the event manager. tick drives
 * every frame, moves closed menus back to the previous state and, when GameData reports a pending
 * change, schedules a fresh GameScene.
 */
package unnamed;

import garredor.GarreDorMidlet;
import garredor.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene
extends LoadableScreen {
    private MapRenderer mapView = MapRenderer.getInstance();
    private ScreenManager screenManager = ScreenManager.getInstance();
    private OverlayManager overlayManager = OverlayManager.getInstance();
    private EventManager eventManager = EventManager.getInstance();
    private TextPageScreen textPageScreen = TextPageScreen.getInstance();
    private EventSlot eventSlot = EventSlot.getInstance();
    private ShopScreen shopPanel = ShopScreen.getInstance();
    private SkillScreen skillScreen = SkillScreen.getInstance();
    private SceneData sceneData;
    /**
     * Static, so the map sprite sheet is loaded once and reused by every later GameScene; release
     * only frees its images.
     */
    private static SpriteSheet mapData;
    /**
     * Maps a sliding-menu index to the state it opens: index 0 gives 2, 1 gives 3, 2 gives 5, 3
     * gives 4, 4 gives 6 and 5 gives 7.
     */
    private byte[] stateCodes = new byte[]{2, 3, 5, 4, 6, 7};
    /**
     * Current mode: 0 free play, 1 sliding menu, 2 equip, 3 inventory, 4 status, 5 sound options,
     * 6 help text, 7 save, 8 shop menu; keyPressed, paint and tick all branch on it.
     */
    private byte state = 0;
    private SlidingMenu selectionMenu;
    private ChoiceDialog optionMenu;
    private InventoryScreen inventoryScreen;
    private TextPanel helpScreen;
    private EquipScreen equipScreen;
    private SaveMenuScreen saveScreen;
    private CharacterStatusScreen statusScreen;
    private ShopMenu shopMenu;
    private Image backImage;
    private Image menuImage;
    private Image okImage;
    private Image shopImage;
    /**
     * Text for the help panel, read from MainMenuScreen once, when this scene is constructed.
     */
    private String defaultText = MainMenuScreen.storyText;

    /**
     * Loads in a fixed order, raising progress from 50 to 86 as it goes; the map sheet and the
     * base script are read only when they are not already loaded.
     */
    public final void load() throws Exception {
        this.textPageScreen = TextPageScreen.getInstance();
        this.eventSlot = EventSlot.getInstance();
        this.shopPanel = ShopScreen.getInstance();
        MapRenderer.getInstance().setClipToView(true);
        progress = 50;
        if (mapData == null) {
            mapData = new SpriteSheet();
        }
        if (!mapData.isLoaded()) {
            String mapPath = GameCanvas.resourcePath + "map/";
            mapData.loadImageNames(GarreDorMidlet.getInputStream(mapPath + "picList.bin"));
            mapData.load(GarreDorMidlet.getInputStream(mapPath + "data.bin"));
        }
        // Publishes the sheet as the shared instance that SpriteAnimation and other drawing code
        // fetch through SpriteSheet.getInstance().
        SpriteSheet.setInstance(mapData);
        progress = 60;
        if (!GameData2.getInstance().isLoaded()) {
            GameData2.getInstance().load(GarreDorMidlet.getInputStream(GameCanvas.resourcePath + "map/script/base.bin"));
        }
        progress = 70;
        SaveFile saveFile = SaveFile.getInstance();
        boolean restored = false;
        // A pending save slot is loaded here; restored is passed to onEnter later, but only on the
        // reloaded path.
        if (saveFile.hasPending()) {
            SaveFile.getInstance().loadSelected();
            restored = true;
        }
        progress = 80;
        boolean reloaded = false;
        // A pending GameData change is committed to make it current, and reloaded then selects the
        // full load path instead of preload.
        if (GameData.getInstance().hasPending()) {
            GameData.getInstance().commitPending();
            reloaded = true;
        }
        this.sceneData = GameData.getInstance().getCurrent();
        if (reloaded) {
            this.sceneData.load();
        } else {
            this.sceneData.preload();
        }
        progress = 81;
        FrameWidget.loadImages();
        progress = 82;
        StatusBarPanel.loadImages();
        progress = 83;
        SpeechBubble.loadImage();
        progress = 84;
        this.selectionMenu = new SlidingMenu();
        this.selectionMenu.loadImages();
        this.optionMenu = new ChoiceDialog();
        this.inventoryScreen = new InventoryScreen();
        this.helpScreen = new TextPanel();
        this.equipScreen = new EquipScreen();
        this.saveScreen = new SaveMenuScreen();
        this.statusScreen = new CharacterStatusScreen();
        this.shopMenu = new ShopMenu();
        progress = 85;
        try {
            this.menuImage = Image.createImage("/resources/inter/button/menu.png");
            this.okImage = Image.createImage("/resources/inter/button/ok.png");
            this.backImage = Image.createImage("/resources/inter/button/back.png");
            this.shopImage = Image.createImage("/resources/inter/button/shop.png");
        }
        catch (Exception e) {
            // button images that fail to load stay null
        }
        progress = 86;
        // On a reload, GameData is applied and onEnter runs after the camera targets the event
        // manager's head; otherwise only the events are registered and the camera set up. In both
        // paths the camera follows the head only when it exists.
        if (reloaded) {
            GameData.getInstance().applyAll();
            Npc player = EventManager.getInstance().getHead();
            if (player != null) {
                CameraController.getInstance().follow(player);
            }
            this.sceneData.onEnter(restored);
        } else {
            EventManager.getInstance().registerAll();
            Npc player = EventManager.getInstance().getHead();
            if (player != null) {
                CameraController.getInstance().follow(player);
            }
        }
    }

    /**
     * Drops every sub-screen and button image created in load, so none of them may be used until
     * load runs again.
     */
    public final void release() {
        this.mapView.release();
        mapData.releaseImages();
        if (this.selectionMenu != null) {
            this.selectionMenu.unloadImages();
        }
        this.selectionMenu = null;
        this.optionMenu = null;
        if (this.inventoryScreen != null) {
            this.inventoryScreen.release();
        }
        this.inventoryScreen = null;
        this.helpScreen = null;
        if (this.equipScreen != null) {
            this.equipScreen.release();
        }
        this.equipScreen = null;
        if (this.saveScreen != null) {
            this.saveScreen.release();
        }
        this.saveScreen = null;
        if (this.statusScreen != null) {
            this.statusScreen.release();
        }
        this.statusScreen = null;
        this.menuImage = null;
        this.okImage = null;
        this.backImage = null;
        this.shopImage = null;
        // Events and scene data are torn down only while a scene change is pending, the same
        // condition that makes tick schedule a replacement GameScene.
        if (GameData.getInstance().hasPending()) {
            EventManager.getInstance().clearAll();
            this.sceneData.unload();
        }
    }

    /**
     * Routes a key bit mask to whatever owns the current state; several bits can be set at once,
     * so the branch order below decides which one acts first.
     */
    public final void keyPressed(int keyCode) {
        if (this.state == 0) {
            // In free play the first active layer in this order takes the key exclusively:
            // overlay, screen stack, shop panel, text page, skill screen.
            if (this.overlayManager.isActive()) {
                this.overlayManager.handleKeys(keyCode);
                return;
            }
            if (this.screenManager.hasScreen()) {
                this.screenManager.handleKey(keyCode);
                return;
            }
            if (this.shopPanel.isActive()) {
                this.shopPanel.handleKey(keyCode);
                return;
            }
            if (this.textPageScreen.isOpen()) {
                this.textPageScreen.handleKey(keyCode);
                return;
            }
            if (this.skillScreen.isLoaded()) {
                this.skillScreen.handleKey(keyCode);
                return;
            }
            // While an event waits in the slot or the event manager is busy, keys are dropped
            // entirely, including the menu and shop keys.
            if (this.eventSlot.hasPending() || this.eventManager.isBusy()) return;
            this.eventManager.handleInput(keyCode);
            // MENU opens the sliding menu and BACK the shop menu; both checks run, so a code
            // holding both bits ends in state 8.
            if ((keyCode & KeyCodes.MENU) != 0) {
                this.selectionMenu.layout();
                this.state = 1;
            }
            if ((keyCode & KeyCodes.BACK) == 0) return;
            this.shopMenu.init();
            this.state = 8;
            return;
        }
        if (this.state == 1) {
            // Keys are ignored until isOpen reports the menu open.
            if (!this.selectionMenu.isOpen()) return;
            if ((keyCode & (KeyCodes.UP | KeyCodes.LEFT)) != 0) {
                this.selectionMenu.selectPrevious();
                return;
            }
            if ((keyCode & (KeyCodes.DOWN | KeyCodes.RIGHT)) != 0) {
                this.selectionMenu.selectNext();
                return;
            }
            if ((keyCode & (KeyCodes.ENTER | KeyCodes.OK | KeyCodes.MENU)) != 0) {
                // The selection is translated through stateCodes; for example index 2 gives 5,
                // which loads the sound labels and preselects entry 0 if sound is on, 1 if off.
                if (this.stateCodes[this.selectionMenu.getSelectedIndex()] == 5) {
                    this.optionMenu.setItems(SoundOptionScreen.optionLabels);
                    if (GameCanvas.soundOn) {
                        this.optionMenu.setSelectedIndex(0);
                    } else {
                        this.optionMenu.setSelectedIndex(1);
                    }
                    this.state = 5;
                    return;
                }
                if (this.stateCodes[this.selectionMenu.getSelectedIndex()] == 3) {
                    this.inventoryScreen.init();
                    this.state = 3;
                    return;
                }
                if (this.stateCodes[this.selectionMenu.getSelectedIndex()] == 6) {
                    this.helpScreen.setText(this.defaultText);
                    this.state = 6;
                    return;
                }
                if (this.stateCodes[this.selectionMenu.getSelectedIndex()] == 2) {
                    this.equipScreen.init();
                    this.state = 2;
                    return;
                }
                if (this.stateCodes[this.selectionMenu.getSelectedIndex()] == 7) {
                    this.saveScreen.open(false);
                    this.state = 7;
                    return;
                }
                // Code 4 is the last one left and opens the status screen; any other code leaves
                // the state unchanged.
                if (this.stateCodes[this.selectionMenu.getSelectedIndex()] != 4) return;
                this.statusScreen.initLayout();
                this.state = 4;
                return;
            }
            if ((keyCode & KeyCodes.BACK) == 0) return;
            // BACK only starts the collapse; tick moves the state back to 0 once the menu reports
            // closed.
            this.selectionMenu.startCollapse();
            return;
        }
        if (this.state == 5) {
            if (!this.optionMenu.isOpen()) return;
            if ((keyCode & (KeyCodes.UP | KeyCodes.LEFT)) != 0) {
                this.optionMenu.selectPrevious();
                return;
            }
            if ((keyCode & (KeyCodes.DOWN | KeyCodes.RIGHT)) != 0) {
                this.optionMenu.selectNext();
                return;
            }
            if ((keyCode & KeyCodes.BACK) != 0) {
                this.optionMenu.close();
                return;
            }
            if ((keyCode & (KeyCodes.ENTER | KeyCodes.OK | KeyCodes.MENU)) == 0) return;
            // Only a real change acts: turning sound off stops playback, and turning it on
            // restarts the music for the current map type. Picking the current setting just closes
            // the dialog, after which tick returns to state 1.
            if (GameCanvas.soundOn && this.optionMenu.getSelectedIndex() == 1) {
                SoundPlayer.stop();
                GameCanvas.soundOn = false;
            } else if (!GameCanvas.soundOn && this.optionMenu.getSelectedIndex() == 0) {
                GameCanvas.soundOn = true;
                SoundPlayer.play(0, GameCanvas.getMusicPath(this.sceneData.getMapType()));
            }
            this.optionMenu.close();
            return;
        }
        if (this.state == 3) {
            // The sub-screens in states 3, 2, 7 and 4 return true from their key handler when
            // finished; the screen is then released and control goes back to the sliding menu.
            if (!this.inventoryScreen.handleKey(keyCode)) return;
            this.inventoryScreen.release();
            this.state = 1;
            return;
        }
        if (this.state == 6) {
            if (!this.helpScreen.isOpen()) return;
            if ((keyCode & (KeyCodes.UP | KeyCodes.LEFT)) != 0) {
                this.helpScreen.scrollUp();
                return;
            }
            if ((keyCode & (KeyCodes.DOWN | KeyCodes.RIGHT)) != 0) {
                this.helpScreen.scrollDown();
                return;
            }
            // Any confirm or BACK key closes the help text; tick returns to state 1 once it
            // reports closed.
            if ((keyCode & (KeyCodes.ENTER | KeyCodes.OK | KeyCodes.MENU | KeyCodes.BACK)) == 0) return;
            this.helpScreen.close();
            return;
        }
        if (this.state == 2) {
            if (!this.equipScreen.handleKey(keyCode)) return;
            this.equipScreen.release();
            this.state = 1;
            return;
        }
        if (this.state == 7) {
            if (!this.saveScreen.handleKeys(keyCode)) return;
            this.saveScreen.release();
            this.state = 1;
            return;
        }
        if (this.state == 4) {
            if (!this.statusScreen.handleInput(keyCode)) return;
            this.statusScreen.release();
            this.state = 1;
            return;
        }
        if (this.state != 8) return;
        // The shop menu returns straight to free play rather than to the sliding menu, since it is
        // opened from state 0.
        if (!this.shopMenu.handleKey(keyCode)) return;
        this.shopMenu.release();
        this.state = 0;
    }

    /**
     * Releasing a key in free play activates the event manager's head, unless a text page is open
     * or events are busy; in every other state releases are ignored.
     */
    public final void keyReleased(int keyCode) {
        if (this.state != 0) return;
        if (this.textPageScreen.isOpen()) return;
        if (this.eventManager.isBusy()) return;
        this.eventManager.activateHead();
    }

    /**
     * The clip is reset to the full screen first so that a clip narrowed by whatever was painted
     * before cannot cut off the button; OK sits bottom-left, back sits bottom-right.
     */
    private void drawOkButton(Graphics graphics) {
        graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        graphics.drawImage(this.okImage, 0, LoadableScreen.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
    }

    private void drawBackButton(Graphics graphics) {
        graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        graphics.drawImage(this.backImage, LoadableScreen.screenWidth, LoadableScreen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Clears to white, then paints by state. States 1, 5 and 6 draw the map and scene effect under
     * the menu, while 2, 3, 4, 7 and 8 paint their own screen over the whole area.
     */
    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        if (this.state == 5) {
            this.mapView.paint(graphics);
            this.sceneData.drawEffect(graphics);
            this.selectionMenu.paint(graphics);
            this.optionMenu.paint(graphics);
            this.drawOkButton(graphics);
            this.drawBackButton(graphics);
            return;
        }
        if (this.state == 3) {
            this.inventoryScreen.paint(graphics);
            this.drawOkButton(graphics);
            this.drawBackButton(graphics);
            return;
        }
        if (this.state == 6) {
            this.mapView.paint(graphics);
            this.sceneData.drawEffect(graphics);
            this.selectionMenu.paint(graphics);
            this.helpScreen.paint(graphics);
            this.drawBackButton(graphics);
            return;
        }
        if (this.state == 4) {
            this.statusScreen.paint(graphics);
            this.drawBackButton(graphics);
            return;
        }
        if (this.state == 2) {
            this.equipScreen.paint(graphics);
            this.drawOkButton(graphics);
            this.drawBackButton(graphics);
            return;
        }
        if (this.state == 7) {
            this.saveScreen.paint(graphics);
            this.drawOkButton(graphics);
            this.drawBackButton(graphics);
            return;
        }
        if (this.state == 8) {
            this.shopMenu.paint(graphics);
            this.drawOkButton(graphics);
            this.drawBackButton(graphics);
            return;
        }
        if (this.state == 1) {
            this.mapView.paint(graphics);
            this.sceneData.drawEffect(graphics);
            this.selectionMenu.paint(graphics);
            this.drawOkButton(graphics);
            this.drawBackButton(graphics);
            return;
        }
        // Free play checks the same layers as keyPressed, but here the skill screen is tested
        // before the shop panel and the text page.
        if (this.state != 0) return;
        if (this.overlayManager.isActive()) {
            this.mapView.paint(graphics);
            this.sceneData.drawEffect(graphics);
            this.overlayManager.paint(graphics);
            this.drawOkButton(graphics);
            this.drawBackButton(graphics);
            return;
        }
        if (this.screenManager.hasScreen()) {
            this.mapView.paint(graphics);
            this.sceneData.drawEffect(graphics);
            this.screenManager.paint(graphics);
            return;
        }
        if (this.skillScreen.isLoaded()) {
            this.skillScreen.paintScreen(graphics);
            this.drawOkButton(graphics);
            this.drawBackButton(graphics);
            return;
        }
        if (this.shopPanel.isActive()) {
            this.shopPanel.paint(graphics);
            this.drawOkButton(graphics);
            this.drawBackButton(graphics);
            return;
        }
        if (this.textPageScreen.isOpen()) {
            this.textPageScreen.paint(graphics);
            return;
        }
        // Plain map view: the menu button goes bottom-left and the shop button bottom-right,
        // matching the MENU and BACK keys that open them in keyPressed.
        this.mapView.paint(graphics);
        this.sceneData.drawEffect(graphics);
        graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        graphics.drawImage(this.menuImage, 0, LoadableScreen.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        graphics.drawImage(this.shopImage, LoadableScreen.screenWidth, LoadableScreen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Runs once per frame: the overlay, text page and pending event slot are updated in every
     * state, and the camera and all events tick even while a menu is open.
     */
    public final void tick() {
        if (this.overlayManager.isActive()) {
            this.overlayManager.update();
        }
        if (this.textPageScreen.isOpen()) {
            this.textPageScreen.update();
        }
        if (this.eventSlot.hasPending()) {
            this.eventSlot.dispatchPending();
        }
        CameraController.getInstance().update();
        this.eventManager.tickAll();
        // States 5, 1 and 6 fall back when their widget reports closed: 5 and 6 go back to the
        // menu, and the menu goes back to free play.
        if (this.state == 5) {
            this.optionMenu.update();
            if (this.optionMenu.isClosed()) {
                this.state = 1;
            }
        } else if (this.state == 1) {
            this.selectionMenu.update();
            if (this.selectionMenu.isClosed()) {
                this.state = 0;
            }
        } else if (this.state == 6) {
            this.helpScreen.update();
            if (this.helpScreen.isClosed()) {
                this.state = 1;
            }
        } else if (this.state == 3) {
            this.inventoryScreen.update();
        } else if (this.state == 8) {
            this.shopMenu.tick();
        }
        // Anything that blocks free play limits the event manager to updateReadyActions;
        // tickActions runs only in unblocked free play.
        if (this.eventSlot.hasPending() || this.overlayManager.isActive() || this.screenManager.hasScreen() || this.shopPanel.isActive() || this.textPageScreen.isOpen() || this.eventManager.isBusy() || this.state != 0) {
            this.eventManager.updateReadyActions();
        } else {
            this.eventManager.tickActions();
        }
        // A pending GameData change is handled by building a new GameScene, whose load commits the
        // change.
        if (GameData.getInstance().hasPending()) {
            GameCanvas.setNextScreen(new GameScene());
        }
    }
}
