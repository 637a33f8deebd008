/*
 * Runs the battle screen. load builds the battle in stages, raising progress as it goes: it loads
 * the shared battle sprite sheet, creates the BattleController and BattleScreen, loads the images,
 * starts the music and reports success to the listener. release frees the same resources.
 * keyPressed and paint give priority to the active overlay, then the screen manager's screen, then
 * the shop, then the battle menu. tick advances the battle phase and runs pending actions only
 * while no screen or overlay is open.
 */
package unnamed;

import garredor.GarreDorMidlet;
import garredor.GameCanvas;
import event.RandomEvent;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene extends LoadableScreen
{
    private MapRenderer		  mapView			= MapRenderer.getInstance();
    private BattleScreen		  menuPanel;

    /**
     * First holds the id passed in; load replaces it with the first piece id of that entry, which
     * paint then draws.
     */
    private short			   battleId;
    private int				   backgroundY;
    private String[]		   enemyKeys;
    private String[]		   imageNames;
    private RandomEvent		  listener;
    private ScreenManager		  screenManager		= ScreenManager.getInstance();

    private OverlayManager		  overlayManager	= OverlayManager.getInstance();

    private ShopScreen			  shopScreen		= ShopScreen.getInstance();

    private Image okButtonImage;
    private Image backButtonImage;

    private BattleController   battleController;
    public static Image		   bgImage;

    /**
     * Static, so the battle sprite data is read from resources only once and reused by later
     * battles; release frees only its images.
     */
    private static SpriteSheet battleSheet;

    /**
     * Static and shared: 2 draws the battle background pieces, 0 fills black, and 1 flashes white
     * for one frame. Other classes set it through setScreenState.
     */
    private static byte		   screenState;

    public BattleScene(String[] enemyKeys, short battleId, String[] imageNames, RandomEvent listener)
    {
        this.enemyKeys = enemyKeys;
        this.imageNames = imageNames;
        this.battleId = battleId;
        this.listener = listener;
    }

    public static void setScreenState(byte s)
    {
        screenState = s;
    }

    public final void keyPressed(int keyCode)
    {
        // Only the topmost active layer receives a key, in the same order that paint draws them
        // from the top down.
        if (overlayManager.isActive())
            overlayManager.handleKeys(keyCode);
        else if (screenManager.hasScreen())
            screenManager.handleKey(keyCode);
        else if (shopScreen.isActive())
            shopScreen.handleKey(keyCode);
        else
            menuPanel.handleKeyPress(keyCode);
    }

    public final void keyReleased(int keyCode)
    {
    }

    public final void load() throws IOException
    {
        System.gc();
        progress = 50;
        screenState = 2;
        MapRenderer.getInstance().setClipToView(false);
        // The data and image-name tables are loaded only when the cached sheet is not loaded yet;
        // the sheet is still installed as the current instance every time.
        if (battleSheet == null)
            battleSheet = new SpriteSheet();
        SpriteSheet.setInstance(battleSheet);
        if (!battleSheet.isLoaded())
        {
            battleSheet.load(GarreDorMidlet.getInputStream(GameCanvas.resourcePath + "battle/data.bin"));
            progress = 55;
            battleSheet.loadImageNames(GarreDorMidlet.getInputStream(GameCanvas.resourcePath + "battle/picList.bin"));
        }
        progress = 60;
        BattleController.setInstance(new BattleController());
        battleController = BattleController.getInstance();
        battleController.startBattle(enemyKeys, listener);
        // Must run after the sheet is installed, since it looks up the pieces through
        // SpriteSheet.getInstance().
        battleId = SpriteSheet.getInstance().getPieceIds(battleId)[0];
        // backgroundY is the vertical position at which paint draws the battle pieces.
        backgroundY = (LoadableScreen.screenHeight - 63) / 2;
        for (int i = 0; i < imageNames.length; i++)
        {
            // Paths are only registered here; the images are read later in one go by loadImages.
            SpriteSheet.getInstance().addImagePath(GameCanvas.resourcePath + "battle/image/" + imageNames[i]);
        }
        progress = 80;
        bgImage = Image.createImage("/resources/inter/frame/b/bg3.png");

        okButtonImage = Image.createImage("/resources/inter/button/ok.png");
        backButtonImage = Image.createImage("/resources/inter/button/back.png");
        progress = 81;
        SpriteSheet.getInstance().loadImages();
        progress = 82;
        StatusBarPanel.loadImages();
        progress = 83;
        FrameWidget.loadImages();
        progress = 84;
        PanelFrame.loadCornerImage();
        progress = 85;
        menuPanel = new BattleScreen();
        BattleScreen.setInstance(menuPanel);
        menuPanel.init();
        progress = 86;
        Actor.loadStaticImages();
        progress = 90;
        Settings.getInstance().setViewX(0);
        Settings.getInstance().setViewY(0);
        if (GameCanvas.soundOn)
            SoundPlayer.play(0, GameCanvas.getMusicPath(2));
        // Runs last, after every resource and the menu exist, so the listener sees a fully loaded
        // battle.
        listener.runSuccess();
    }

    public final void release()
    {
        // bgImage is static and shared with SkillListPanel.paint, which must not run after this
        // clears it.
        bgImage = null;
        MapRenderer.getInstance().release();
        battleSheet.releaseImages();
        battleController.dispose();
        BattleController.clearInstance();
        battleController = null;
        menuPanel.reset();
        BattleScreen.setInstance(null);
        menuPanel = null;
        Actor.releaseStaticImages();
        enemyKeys = null;
        imageNames = null;

        okButtonImage = null;
        backButtonImage = null;
    }

    public final void paint(Graphics graphics)
    {
        graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        // In shop mode only the shop and its OK and back buttons are drawn, in the bottom-left and
        // bottom-right corners; the battle view is hidden.
        if (shopScreen.isActive())
        {
            shopScreen.paint(graphics);

            graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
            graphics.drawImage(okButtonImage, 0, LoadableScreen.screenHeight, Graphics.BOTTOM | Graphics.LEFT);

            graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
            graphics.drawImage(backButtonImage, LoadableScreen.screenWidth, LoadableScreen.screenHeight,
                    Graphics.BOTTOM | Graphics.RIGHT);
        }
        else
        {
            if (screenState == 2)
            {
                SpriteSheet.getInstance().drawPieces(graphics, battleId, LoadableScreen.screenWidth / 2, backgroundY,
                        (byte)0);
            }
            else if (screenState == 0)
            {
                graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
            }
            else if (screenState == 1)
            {
                // One-frame white flash, then back to black
                graphics.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
                // Drops back to black right away, so the white fill lasts a single frame.
                screenState = 0;
            }
            // Sprites, then the menu, then any screen and overlay are drawn in that order, so
            // later layers cover earlier ones.
            mapView.paintSprites(graphics);
            menuPanel.render(graphics);
            if (screenManager.hasScreen())
                screenManager.paint(graphics);
            if (overlayManager.isActive())
                overlayManager.paint(graphics);
        }
    }

    public final void tick()
    {
        battleController.updatePhase();
        menuPanel.update();
        // The battle waits while a screen or overlay is open; only an overlay is updated during
        // that time.
        if (!screenManager.hasScreen() && !overlayManager.isActive())
            battleController.triggerPendingActions();
        else if (overlayManager.isActive())
            overlayManager.update();
    }
}
