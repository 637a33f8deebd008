/*
 * Loading screen that shows a tip with an optional state picture, a progress bar that fills with
 * progress, an animated sprite at the bar's filled end and a percentage line. load must run before
 * nextTip and paint, and nextTip must run before the first paint, since only nextTip fills
 * wrappedTip. State 1 means ready: nextTip switches it to 0 and moves to the next tip. tick then
 * animates the sprite and widens the bar until progress reaches 100, which sets state 1 again.
 */
package unnamed;

import garredor.GarreDorMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends LoadableScreen
{
    private SpriteSheet   resources;
    /**
     * 0 while a load is being shown, 1 when idle or finished; no other value is ever assigned.
     */
    private byte          state;
    
    private short[]       frameIndices;
    private byte[]        frameDurations;
    private int           frameCounter;
    private int           frameIndex;
    private String loadingText = "载入中";
    
    private int           barWidth;
    private int           barX;
    private int           barY;
    private Image         progressBar;
    
    //State Image
    private Image         stateImages[];
    /**
     * Tips are indexed in step with stateImages, and only the first four have a picture.
     */
    private String tips[] = {
                             "被封印后不能移动与攻击,直至状态结束或者解除",//封印状态
                             "睡眠状态持续很长时间,睡眠能被伤害打断", //睡眠状态
                         	 "中毒后人物会出现周期性伤害,生命值越高中毒伤害值越大",
                             "人物爆怒形态下攻击力会得到100%的提高!",
                             
                           	 "中毒,灼伤不能与睡眠同时使用,周期性伤害会打断睡眠状态",
                             "在游戏中得到的书籍很有用,特别是说明怪物资料的书籍!",
                          	 "在游戏中得到的书籍可以在菜单剧情物品栏可以查看!",
                          	 "怪物书籍记录着怪物的各项数值,通过查看可以知道怪物的弱点!",	
                          	 "一些怪物会免疫某一些负面状态,详细可以查看怪物书籍!",
                             "怪物某些技能很强大,注意用技能打断!",
                             "行动条决定人物行动的顺序,人物需要行动条充满才能行动",
                             "吟唱条是决定人物攻击吟唱的时间,有些招式可以打断吟唱行动",
                              "人物技能可以神秘商品升级!"};  

    private String[] wrappedTip;
    private int tipIndex;
    /**
     * Stays at 20 until nextTip sets it to the picture height, or to 0 when there is no picture.
     */
    private int tipY = 20;

    public LoadingScreen()
    {
        // Because the index starts at 0, the first nextTip shows tip 1, and tip 0 appears only
        // after the index wraps.
        state      = 1; 
        tipIndex   = 0;
    }
    
    public final boolean isReady()
    {
        if ( state == 1 )
        {
            return( true );
        }
        return( false );
    }

    public final void load() throws IOException
    {
        resources = new SpriteSheet();
        resources.loadImageNames(GarreDorMidlet.getInputStream("/resources/inter/loading/picList.bin"));	
        resources.addImagePath("/resources/inter/loading/zhujue1.png");
        resources.loadImages();
        resources.load(GarreDorMidlet.getInputStream("/resources/inter/loading/data.bin"));

        frameIndices = resources.getPieceIds( 1 );
        frameDurations  = resources.getPieceFlags( 1 );
        progressBar = Image.createImage("/resources/inter/loading/progress_b.png");

        // Centres the bar: with a 240-pixel screen and a 200-pixel bar, barX is 20. barY leaves
        // room below the bar for one normal-font line plus 2 pixels.
        barX    = (LoadableScreen.screenWidth - progressBar.getWidth()) / 2;
        barY    = LoadableScreen.screenHeight - progressBar.getHeight() - LoadableScreen.normalFont.getHeight() - 2;
        
        // Entries past the fourth stay null, which paint and nextTip check for.
        stateImages = new Image[tips.length];
        stateImages[0] = Image.createImage("/resources/inter/state/fongyin.png");
        stateImages[1] = Image.createImage("/resources/inter/state/sleep.png");
        stateImages[2] = Image.createImage("/resources/inter/state/posion.png");
        stateImages[3] = Image.createImage("/resources/inter/state/angry.png");
    }
    
    public final void release()
    {
    }
    
    public final void paint( Graphics g )
    {
        g.setClip( 0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight );
        g.setColor( 0, 0, 0 );
        g.fillRect( 0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight );

        // Clipping to barWidth shows only the filled part of the bar image.
        g.setClip( barX, barY, barWidth, LoadableScreen.screenHeight );
        g.drawImage( progressBar, barX, barY, Graphics.TOP | Graphics.LEFT );

        // The sprite is drawn at the bar's filled right end, so it moves along as progress grows.
        resources.drawPieces( g, frameIndices[ frameIndex ], barX + barWidth, barY, (byte)4 );

        g.setClip( 0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight );
        g.setColor( 0xffffff );
        g.setFont( LoadableScreen.normalFont );
        g.drawString( loadingText + progress + "%", LoadableScreen.screenWidth, LoadableScreen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT );
        

		//print a state image
        g.setClip( 0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight );
        if (stateImages[tipIndex] != null) g.drawImage(stateImages[tipIndex], LoadableScreen.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        g.setColor( 0xffffff );
        g.setFont( LoadableScreen.smallFont );

        // draw tip
        for ( int i = 0; i < wrappedTip.length; i++ )
        {
            // Anchor 17 is TOP | HCENTER, so each line is centred; lines are spaced by the small
            // font height plus 1.
            g.drawString( wrappedTip[ i ], LoadableScreen.screenWidth >> 1, 
                          tipY + ( i * ( LoadableScreen.smallFont.getHeight() + 1 ) ), 17 );
        }
    }
    
    public final void tick()
    {
        if ( state == 0 )
        {
            // A frame stays for its duration plus one tick: with duration 3, the counter runs from
            // 0 to 3 before the index moves on.
            if ( frameCounter < frameDurations[ frameIndex ] )
            {
                frameCounter++;
            }
            else 
            {
                frameCounter = 0;
                frameIndex = ++frameIndex % frameIndices.length;
            }

            // Multiplying before dividing keeps precision: a 200-pixel bar at 45 percent is 90
            // pixels wide.
            barWidth = progressBar.getWidth() * progress / 100;
            if ( progress == 100 )
            {
                state = 1;
            }                
        }
    }
    
    public final void nextTip()
    {
        state = 0;   
        barWidth    = 0;
        if ( tipIndex < tips.length - 1 )
        {
            tipIndex++;
        }
        else tipIndex = 0;
        
        wrappedTip  = TextWrapper.wrapText( tips[ tipIndex ], LoadableScreen.screenWidth, LoadableScreen.smallFont );
        if (stateImages[tipIndex] != null) {
            // The tip text then starts just under the picture.
            tipY = stateImages[tipIndex].getHeight();
        }
        else tipY = 0;
    }
    
    public final void keyPressed(int key)
    {
    }

    public final void keyReleased(int key)
    {
    }
}
