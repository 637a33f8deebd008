package unnamed;

import garredor.GarreDorMidlet;
import garredor.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene
extends LoadableScreen {
    private MapRenderer mapView = MapRenderer.getInstance();
    private ScreenManager statusMenu = ScreenManager.getInstance();
    private OverlayManager commandMenu = OverlayManager.getInstance();
    private EventManager messagePanel = EventManager.getInstance();
    private TextPageScreen dialogBox = TextPageScreen.getInstance();
    private EventSlot fadeEffect = EventSlot.getInstance();
    private ShopScreen shopPanel = ShopScreen.getInstance();
    private SkillScreen itemPanel = SkillScreen.getInstance();
    private SceneData hero;
    private static SpriteSheet mapData;
    private byte[] stateCodes = new byte[]{2, 3, 5, 4, 6, 7};
    private byte state = 0;
    private SlidingMenu selectionMenu;
    private ChoiceDialog optionMenu;
    private InventoryScreen saveScreen;
    private TextPanel inventoryScreen;
    private EquipScreen equipScreen;
    private SaveMenuScreen tradeScreen;
    private CharacterStatusScreen questScreen;
    private ShopMenu battleScreen;
    private Image backImage;
    private Image menuImage;
    private Image okImage;
    private Image shopImage;
    private String defaultText = MainMenuScreen.storyText;

    public final void load() throws Exception {
        this.dialogBox = TextPageScreen.getInstance();
        this.fadeEffect = EventSlot.getInstance();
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
        SpriteSheet.setInstance(mapData);
        progress = 60;
        if (!GameData2.getInstance().isLoaded()) {
            GameData2.getInstance().load(GarreDorMidlet.getInputStream(GameCanvas.resourcePath + "map/script/base.bin"));
        }
        progress = 70;
        SaveFile saveFile = SaveFile.getInstance();
        boolean restored = false;
        if (saveFile.hasPending()) {
            SaveFile.getInstance().loadSelected();
            restored = true;
        }
        progress = 80;
        boolean reloaded = false;
        if (GameData.getInstance().hasPending()) {
            GameData.getInstance().commitPending();
            reloaded = true;
        }
        this.hero = GameData.getInstance().getCurrent();
        if (reloaded) {
            this.hero.load();
        } else {
            this.hero.preload();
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
        this.saveScreen = new InventoryScreen();
        this.inventoryScreen = new TextPanel();
        this.equipScreen = new EquipScreen();
        this.tradeScreen = new SaveMenuScreen();
        this.questScreen = new CharacterStatusScreen();
        this.battleScreen = new ShopMenu();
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
        if (reloaded) {
            GameData.getInstance().applyAll();
            Npc player = EventManager.getInstance().getHead();
            if (player != null) {
                CameraController.getInstance().follow(player);
            }
            this.hero.onLeave(restored);
        } else {
            EventManager.getInstance().registerAll();
            Npc player = EventManager.getInstance().getHead();
            if (player != null) {
                CameraController.getInstance().follow(player);
            }
        }
    }

    public final void release() {
        this.mapView.release();
        mapData.releaseImages();
        if (this.selectionMenu != null) {
            this.selectionMenu.unloadImages();
        }
        this.selectionMenu = null;
        this.optionMenu = null;
        if (this.saveScreen != null) {
            this.saveScreen.release();
        }
        this.saveScreen = null;
        this.inventoryScreen = null;
        if (this.equipScreen != null) {
            this.equipScreen.release();
        }
        this.equipScreen = null;
        if (this.tradeScreen != null) {
            this.tradeScreen.release();
        }
        this.tradeScreen = null;
        if (this.questScreen != null) {
            this.questScreen.release();
        }
        this.questScreen = null;
        this.menuImage = null;
        this.okImage = null;
        this.backImage = null;
        this.shopImage = null;
        if (GameData.getInstance().hasPending()) {
            EventManager.getInstance().clearAll();
            this.hero.unload();
        }
    }

    public final void keyPressed(int keyCode) {
        if (this.state == 0) {
            if (this.commandMenu.isActive()) {
                this.commandMenu.handleKeys(keyCode);
                return;
            }
            if (this.statusMenu.hasScreen()) {
                this.statusMenu.handleKey(keyCode);
                return;
            }
            if (this.shopPanel.isActive()) {
                this.shopPanel.handleKey(keyCode);
                return;
            }
            if (this.dialogBox.isOpen()) {
                this.dialogBox.handleKey(keyCode);
                return;
            }
            if (this.itemPanel.isLoaded()) {
                this.itemPanel.handleKey(keyCode);
                return;
            }
            if (this.fadeEffect.hasPending() || this.messagePanel.isBusy()) return;
            this.messagePanel.handleInput(keyCode);
            if ((keyCode & KeyCodes.MENU) != 0) {
                this.selectionMenu.layout();
                this.state = 1;
            }
            if ((keyCode & KeyCodes.BACK) == 0) return;
            this.battleScreen.init();
            this.state = 8;
            return;
        }
        if (this.state == 1) {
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
                    this.saveScreen.init();
                    this.state = 3;
                    return;
                }
                if (this.stateCodes[this.selectionMenu.getSelectedIndex()] == 6) {
                    this.inventoryScreen.setText(this.defaultText);
                    this.state = 6;
                    return;
                }
                if (this.stateCodes[this.selectionMenu.getSelectedIndex()] == 2) {
                    this.equipScreen.init();
                    this.state = 2;
                    return;
                }
                if (this.stateCodes[this.selectionMenu.getSelectedIndex()] == 7) {
                    this.tradeScreen.open(false);
                    this.state = 7;
                    return;
                }
                if (this.stateCodes[this.selectionMenu.getSelectedIndex()] != 4) return;
                this.questScreen.initLayout();
                this.state = 4;
                return;
            }
            if ((keyCode & KeyCodes.BACK) == 0) return;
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
            if (GameCanvas.soundOn && this.optionMenu.getSelectedIndex() == 1) {
                SoundPlayer.stop();
                GameCanvas.soundOn = false;
            } else if (!GameCanvas.soundOn && this.optionMenu.getSelectedIndex() == 0) {
                GameCanvas.soundOn = true;
                SoundPlayer.play(0, GameCanvas.getMusicPath(this.hero.getMapType()));
            }
            this.optionMenu.close();
            return;
        }
        if (this.state == 3) {
            if (!this.saveScreen.handleKey(keyCode)) return;
            this.saveScreen.release();
            this.state = 1;
            return;
        }
        if (this.state == 6) {
            if (!this.inventoryScreen.isOpen()) return;
            if ((keyCode & (KeyCodes.UP | KeyCodes.LEFT)) != 0) {
                this.inventoryScreen.scrollUp();
                return;
            }
            if ((keyCode & (KeyCodes.DOWN | KeyCodes.RIGHT)) != 0) {
                this.inventoryScreen.scrollDown();
                return;
            }
            if ((keyCode & (KeyCodes.ENTER | KeyCodes.OK | KeyCodes.MENU | KeyCodes.BACK)) == 0) return;
            this.inventoryScreen.close();
            return;
        }
        if (this.state == 2) {
            if (!this.equipScreen.handleKey(keyCode)) return;
            this.equipScreen.release();
            this.state = 1;
            return;
        }
        if (this.state == 7) {
            if (!this.tradeScreen.handleKeys(keyCode)) return;
            this.tradeScreen.release();
            this.state = 1;
            return;
        }
        if (this.state == 4) {
            if (!this.questScreen.handleInput(keyCode)) return;
            this.questScreen.release();
            this.state = 1;
            return;
        }
        if (this.state != 8) return;
        if (!this.battleScreen.handleKey(keyCode)) return;
        this.battleScreen.release();
        this.state = 0;
    }

    public final void keyReleased(int keyCode) {
        if (this.state != 0) return;
        if (this.dialogBox.isOpen()) return;
        if (this.messagePanel.isBusy()) return;
        this.messagePanel.activateHead();
    }

    private void drawOkButton(Graphics graphics) {
        graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        graphics.drawImage(this.okImage, 0, LoadableScreen.screenHeight, 36);
    }

    private void drawBackButton(Graphics graphics) {
        graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        graphics.drawImage(this.backImage, LoadableScreen.screenWidth, LoadableScreen.screenHeight, 40);
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        if (this.state == 5) {
            this.mapView.paint(graphics);
            this.hero.drawEffect(graphics);
            this.selectionMenu.paint(graphics);
            this.optionMenu.paint(graphics);
            this.drawOkButton(graphics);
            this.drawBackButton(graphics);
            return;
        }
        if (this.state == 3) {
            this.saveScreen.paint(graphics);
            this.drawOkButton(graphics);
            this.drawBackButton(graphics);
            return;
        }
        if (this.state == 6) {
            this.mapView.paint(graphics);
            this.hero.drawEffect(graphics);
            this.selectionMenu.paint(graphics);
            this.inventoryScreen.paint(graphics);
            this.drawBackButton(graphics);
            return;
        }
        if (this.state == 4) {
            this.questScreen.paint(graphics);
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
            this.tradeScreen.paint(graphics);
            this.drawOkButton(graphics);
            this.drawBackButton(graphics);
            return;
        }
        if (this.state == 8) {
            this.battleScreen.paint(graphics);
            this.drawOkButton(graphics);
            this.drawBackButton(graphics);
            return;
        }
        if (this.state == 1) {
            this.mapView.paint(graphics);
            this.hero.drawEffect(graphics);
            this.selectionMenu.paint(graphics);
            this.drawOkButton(graphics);
            this.drawBackButton(graphics);
            return;
        }
        if (this.state != 0) return;
        if (this.commandMenu.isActive()) {
            this.mapView.paint(graphics);
            this.hero.drawEffect(graphics);
            this.commandMenu.paint(graphics);
            this.drawOkButton(graphics);
            this.drawBackButton(graphics);
            return;
        }
        if (this.statusMenu.hasScreen()) {
            this.mapView.paint(graphics);
            this.hero.drawEffect(graphics);
            this.statusMenu.paint(graphics);
            return;
        }
        if (this.itemPanel.isLoaded()) {
            this.itemPanel.paintScreen(graphics);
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
        if (this.dialogBox.isOpen()) {
            this.dialogBox.paint(graphics);
            return;
        }
        this.mapView.paint(graphics);
        this.hero.drawEffect(graphics);
        graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        graphics.drawImage(this.menuImage, 0, LoadableScreen.screenHeight, 36);
        graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        graphics.drawImage(this.shopImage, LoadableScreen.screenWidth, LoadableScreen.screenHeight, 40);
    }

    public final void tick() {
        if (this.commandMenu.isActive()) {
            this.commandMenu.update();
        }
        if (this.dialogBox.isOpen()) {
            this.dialogBox.update();
        }
        if (this.fadeEffect.hasPending()) {
            this.fadeEffect.dispatchPending();
        }
        CameraController.getInstance().update();
        this.messagePanel.tickAll();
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
            this.inventoryScreen.update();
            if (this.inventoryScreen.isClosed()) {
                this.state = 1;
            }
        } else if (this.state == 3) {
            this.saveScreen.update();
        } else if (this.state == 8) {
            this.battleScreen.tick();
        }
        if (this.fadeEffect.hasPending() || this.commandMenu.isActive() || this.statusMenu.hasScreen() || this.shopPanel.isActive() || this.dialogBox.isOpen() || this.messagePanel.isBusy() || this.state != 0) {
            this.messagePanel.updateReadyActions();
        } else {
            this.messagePanel.tickActions();
        }
        if (GameData.getInstance().hasPending()) {
            GameCanvas.setNextScreen(new GameScene());
        }
    }
}
