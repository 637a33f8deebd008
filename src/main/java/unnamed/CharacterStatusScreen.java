/*
 * Builds and paints a party status screen. initLayout sizes every panel from the screen size and
 * the shared fonts: a row of name tabs, a taller title bar over the selected hero's tab, a stat
 * column on the left, an experience panel and a portrait panel stacked on the right, and a gold
 * footer. refreshSelection caches the selected hero, its sprite position and its hp/mp strings in
 * labels, and paint reads these on every call. handleInput moves the selection and re-runs
 * refreshSelection. initLayout must run before paint or handleInput, and again after release,
 * because both use the widgets it creates.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterStatusScreen
{
	/**
	 * Drops the widgets, the selected hero and the background image, so initLayout must run again
	 * before paint, which dereferences all of them.
	 */
	public final void release()
	{
		heroTabs = null;
		selectedRole = null;
		statPanel = null; 
        expPanel = null;
        portraitPanel = null; 
        goldPanel = null; 
        titleBar = null;
        frameImage = null; 
        
	}
	/**
	 * Order matters here: the tabs use titleBar's height, statPanel and portraitPanel subtract
	 * goldPanel's height, and refreshSelection needs portraitPanel and labels to exist.
	 */
	public final void initLayout()
	{
		
        labelFont = LoadableScreen.normalFont; 
        titleFont = LoadableScreen.boldFont;
        
        final int members = EventManager.getInstance().getHeroCount(); 
        // Screen width is split evenly among party members, e.g. 240 px with 3 heroes gives 80 px
        // tabs at x = 0, 80 and 160; the hero count must be nonzero here.
        int width = LoadableScreen.screenWidth / members;
        final int height = labelFont.getHeight();

		// header for name
		
		titleBar = new FrameWidget(0, 1, 0);
		titleBar.setWidth(width);
		titleBar.layoutHeight(titleFont.getHeight() + 4); 
		// selectedIndex still holds the previous selection at this point; refreshSelection later
		// moves the bar to index 0.
		titleBar.setX(selectedIndex  * width);
		titleBar.setY(0);
		
        heroTabs = new FrameWidget[members];
        
        for (int i = 0; i < heroTabs.length; i++)
        {
            heroTabs[i] = new FrameWidget(0, 0, 0);
            heroTabs[i].setWidth(width);
            heroTabs[i].layoutHeight(height);
            heroTabs[i].setX(i  * width);
            // Tabs are shorter than the title bar and are placed so that their bottom edges line
            // up with its bottom edge.
            heroTabs[i].setY(titleBar.getHeight()  - heroTabs[i].getHeight());            
        }

		
		footerFont = LoadableScreen.smallFont; 
		// The gold amount is captured as text once per layout, so paint shows the value from the
		// last initLayout call.
		goldText = String.valueOf(Inventory.getInstance().getGold());
		int fh = footerFont.getHeight();
		// gold label and amount
		goldPanel = new FrameWidget(3, 0, 1);
		goldPanel.setWidth(LoadableScreen.screenWidth);
		goldPanel.layoutHeight(fh); 
		goldPanel.setX(0);
		goldPanel.setY(LoadableScreen.screenHeight - goldPanel.getHeight());

		
		// player stats
		
		statPanel = new FrameWidget(1, 0, 0);
		statPanel.setX(0);
		statPanel.setY(titleBar.getHeight()); 
		statFont = LoadableScreen.smallFont; 
		// The stat column is as wide as this sample label with a four-digit value in the small
		// font, so values up to that width fit beside their names.
		width = statFont.stringWidth("体质 9999");
		
		statPanel.layoutWidth(width);
		statPanel.setHeight(LoadableScreen.screenHeight  -
							 titleBar.getHeight()  -
							 goldPanel.getHeight());
							  
		// Spreads the stat rows so the first sits at the top of the inner area and the last at its
		// bottom. With six names, a 12 px font and a 200 px inner height, the gap is (200 - 72) /
		// 5 = 25 px, and integer division drops the remainder.
		statOffset = (statPanel.getInnerHeight()  -
					  Equipment.statNames.length  *
					  statFont.getHeight()) / (Equipment.statNames.length-1);

		// experience / level panel
		valueFont = LoadableScreen.smallFont; 
		expPanel = new FrameWidget(2, 0, 0);
		expPanel.setX(statPanel.getWidth());
		expPanel.setY(titleBar.getHeight());

		rowSpace = 1;
		
		// Leaves room for three text rows (level, experience label, experience values) separated
		// by two rowSpace gaps, e.g. a 12 px font gives 38 px.
		int sh = valueFont.getHeight()  * 3 + rowSpace  * 2;
		expPanel.setWidth(LoadableScreen.screenWidth - statPanel.getWidth());
		expPanel.layoutHeight(sh);
		
		// character specific data
		portraitPanel = new FrameWidget(2, 0, 0);
		portraitPanel.setX(expPanel.getX());
		portraitPanel.setY(expPanel.getY() + expPanel.getHeight()); 
		portraitPanel.setWidth(expPanel.getWidth());
		// The portrait panel fills what is left of the right column between the experience panel
		// and the gold footer.
		portraitPanel.setHeight(LoadableScreen.screenHeight-
							   titleBar.getHeight()  -
							   expPanel.getHeight() -
							   goldPanel.getHeight());
        skillFont = LoadableScreen.normalFont;
                      
        // Even slots hold the fixed labels, and the odd slots hold the matching current/max
        // strings that refreshSelection fills in.
        labels = new String[4];
        labels[0] = hpLabel; 
        labels[2] = mpLabel;

        selectedIndex = 0;
        refreshSelection();
		
		try
		{
		// A failed load only prints the stack trace, and frameImage keeps whatever it held before.
		frameImage = Image.createImage("/resources/inter/frame/b/bg1.png");

		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}

	/**
	 * Paints the whole screen on each call. The clip is reset for each panel so that text and the
	 * background image stay inside that panel's borders, and the footer is drawn under a
	 * full-screen clip.
	 */
	public final void paint(Graphics g)
	{
		g.setClip(0,0,LoadableScreen.screenWidth, LoadableScreen.screenHeight);
		g.setColor(0);
		g.fillRect(0,0,LoadableScreen.screenWidth, LoadableScreen.screenHeight);

		g.setFont(labelFont);
		
		int x, y, h, w;

		
		// draw names of other party members
		
        for (int i = 0; i < heroTabs.length; i++)
        {
            // The selected hero's tab is skipped because the taller title bar is drawn over that
            // slot afterwards.
            if (i != selectedIndex)
            {
            	Hero hero = EventManager.getInstance().getHero(i);
            	
    			heroTabs[i].paint(g);
            	
    			x = heroTabs[i].getInnerX();
    			y = heroTabs[i].getInnerY();
    			
    			w = heroTabs[i].getInnerWidth();
    			h = heroTabs[i].getInnerHeight();
    			
    			
                g.setClip(x, y, w, h);
                g.setColor(0xfef079); 
                g.drawString(hero.getName(),          			
    			x + w/2,
    			y + (h - labelFont.getHeight())/2, Graphics.TOP|Graphics.HCENTER);
            }
        }

        // draw name of selected member
        
		titleBar.paint(g);	
		x = titleBar.getInnerX();
		y = titleBar.getInnerY();
		
		w = titleBar.getInnerWidth();
		h = titleBar.getInnerHeight();
		
		g.setClip(x, y, w, h);	
		g.setFont(titleFont); 
		 
		// Moves to the bar's horizontal centre and centres the font vertically, matching the
		// HCENTER anchor below.
		x+=w/2;
		y+= (h - titleFont.getHeight())/2;
		
		TextOutliner.drawOutlinedString(g,
							EventManager.getInstance().getHero(selectedIndex).getName(),
 							x,
 							y,
 							Graphics.TOP|Graphics.HCENTER,  0xfef079, 0x562b02); 

  		
		// left panel of player stats (the stat names highlighted)
		
		
		statPanel.paint(g);
		// Clips to the area inside the panel's borders, using getBorderCount horizontally and
		// getBorderThickness vertically.
		x = statPanel.getX() + FrameWidget.getBorderCount();
		y = statPanel.getY() + FrameWidget.getBorderThickness(); 
		w = statPanel.getWidth() - (FrameWidget.getBorderCount() *2);
		h = statPanel.getHeight() - (FrameWidget.getBorderThickness() *2);		
		g.setClip(x, y, w, h); 
		x = statPanel.getInnerX();
		int sy = statPanel.getInnerY();
		// The background image is anchored at the portrait panel's lower-right inner corner for
		// all three panels, so each panel shows only the part of that one image that falls inside
		// its own clip.
		g.drawImage(frameImage, 
    					portraitPanel.getX() + portraitPanel.getWidth() - FrameWidget.getBorderCount(),
    					portraitPanel.getY() + portraitPanel.getHeight() - FrameWidget.getBorderThickness(), Graphics.BOTTOM|Graphics.RIGHT);		
		
		 g.setFont(statFont); 
		 g.setColor(0x503104); 
		for (int i = 0; i < Equipment.statNames.length; i ++)
		{
			// Each stat row sits one font height plus statOffset below the previous one.
			y = sy + i  * (statFont.getHeight() + statOffset);
		
			g.drawString(Equipment.statNames[i],
                	x, 
					y, 
                	Graphics.TOP | Graphics.LEFT);         	

			// The value is right-aligned to the inner right edge on the same row as its
			// left-aligned name. The byte index i selects the stat, and true is passed for every
			// row.
			g.drawString(String.valueOf(selectedRole.getStat(
				(byte)i, true)),
				x + statPanel.getInnerWidth(),
				y, 
				Graphics.TOP | Graphics.RIGHT);
		}
		
		
		// middle panel of experience/level data
		expPanel.paint(g);
		x = expPanel.getX() + FrameWidget.getBorderCount();
		y = expPanel.getY() + FrameWidget.getBorderThickness(); 
		w = expPanel.getWidth() - (FrameWidget.getBorderCount() *2); 
		h = expPanel.getHeight() - (FrameWidget.getBorderThickness() *2);
		g.setClip(x, y, w, h); 

		g.drawImage(frameImage, 
    					portraitPanel.getX() + portraitPanel.getWidth() - FrameWidget.getBorderCount(),
    					portraitPanel.getY() + portraitPanel.getHeight() - FrameWidget.getBorderThickness(), Graphics.BOTTOM|Graphics.RIGHT);		

		
		g.setFont(valueFont);
		g.setColor(0xffffff);		
		
		// level, exp/next level data
		x = expPanel.getInnerX();
		y = expPanel.getInnerY();
		// level
		TextOutliner.drawOutlinedString(g, levelLabel, x, y,
                	Graphics.TOP | Graphics.LEFT, 
                	0xffffff, 
        	0x000000);
        	
		TextOutliner.drawOutlinedString(g, 
                String.valueOf(selectedRole.getLevel()),
                x + expPanel.getInnerWidth(), 
                y, 
                Graphics.TOP|Graphics.RIGHT,
                0xffffff,
        	0x000000);
		

		// Advances one row to the experience label; the values row below is placed at twice this
		// step under the inner top.
		y += (valueFont.getHeight() + rowSpace); 
		// exp label
		TextOutliner.drawOutlinedString(g, expLabel, x, y,
                	Graphics.TOP | Graphics.LEFT, 
                	0xffffff, 
        	0x000000);
		// exp/next level		
		sb.delete(0, sb.length());
		
		sb.append(selectedRole.getExperience());
		sb.append(separator);
		sb.append(selectedRole.computeExpRequired());
		
		TextOutliner.drawOutlinedString(g, 
                	sb.toString(),
                	expPanel.getInnerX() + expPanel.getInnerWidth(), 
                	expPanel.getInnerY() + (valueFont.getHeight() + rowSpace) * 2, 
                	Graphics.TOP|Graphics.RIGHT,
                	0xffffff,
        	0x000000); 		
		
		// character specific data 
		portraitPanel.paint(g);
		x = portraitPanel.getX() + FrameWidget.getBorderCount();
		y = portraitPanel.getY() + FrameWidget.getBorderThickness(); 
		w = portraitPanel.getWidth() - (FrameWidget.getBorderCount() *2);
		h = portraitPanel.getHeight() - (FrameWidget.getBorderThickness() *2);		
		g.setClip(x, y, w, h); 

		g.drawImage(frameImage, 
    					portraitPanel.getX() + portraitPanel.getWidth() - FrameWidget.getBorderCount(),
    					portraitPanel.getY() + portraitPanel.getHeight() - FrameWidget.getBorderThickness(), Graphics.BOTTOM|Graphics.RIGHT);		
		// draw icon of character then labels of character property 

		SpriteSheet.getInstance().drawPieces(g, portraitId, portraitX, portraitY, (byte) 0);         

		x = portraitPanel.getInnerX();
		y = portraitPanel.getInnerY();
		w = portraitPanel.getInnerWidth();
		h = portraitPanel.getInnerHeight(); 
		// Re-clips to the inner area so the hp and mp text stays inside the frame; the sprite
		// above was drawn under the wider border clip.
		g.setClip(portraitPanel.getInnerX(), portraitPanel.getInnerY(), portraitPanel.getInnerWidth(), portraitPanel.getInnerHeight());
		g.setFont(skillFont); 
		
		// draw the hp and sp labels with their values
		int lineOffset = y + iconSize + skillOffset;
		// Text starts below the portrait sprite. Row i is at innerY + iconSize + skillOffset +
		// padding + i * (font height + skillOffset), so all four entries stack vertically.
		for (int i = 0; i < labels.length; i ++)
		{			
			// The first half of labels (the hp pair) is drawn red and the second half (the mp
			// pair) cyan.
			int color = i < labels.length/2 ? 0xff0000 : 0x00ccff; 
			
			// Even entries are left-aligned padding px inside the left edge, and odd ones are
			// right-aligned padding px inside the right edge.
			if ((i%2) == 0)
			{
				//  on left side, left aligned
			TextOutliner.drawOutlinedString(g, labels[i], x + padding,
                	lineOffset + padding + i * (skillFont.getHeight() + skillOffset), 
                	Graphics.TOP | Graphics.LEFT, 
                	color, 
        	0x000000);
        	}
        	else
        	{
				//  on right side, right aligned
			TextOutliner.drawOutlinedString(g, labels[i], x  - padding + w, 
					lineOffset + padding + i * (skillFont.getHeight() + skillOffset), 
					Graphics.TOP | Graphics.RIGHT, 
					color, 
        	0x000000);
			}
        	
        	
		}
		

		// draw the gold label on the left and goldText on the right along the bottom of the screen
		goldPanel.paint(g);
		x = goldPanel.getInnerX();
		// Keeps the amount's right edge 15 px left of the inner right edge; the text row is then
		// centred vertically in the footer.
		w = goldPanel.getInnerWidth() - 15;
		h = goldPanel.getInnerHeight(); 
		g.setClip(0,0,LoadableScreen.screenWidth, LoadableScreen.screenHeight); 
		g.setFont(footerFont);
		g.setColor(0xffffff);
		
        // draw gold
		y = goldPanel.getInnerY() + h/2 - footerFont.getHeight()/2; 
		g.drawString(goldLabel, x, y, 
                	Graphics.TOP | Graphics.LEFT);         	
		// draw the amount
		g.drawString(goldText, 
				x + w,
				y, 
                	 Graphics.TOP|Graphics.RIGHT);	
	}
	
	/**
	Moves the selected party member with the direction keys.
	Returns true when the fire key is pressed.
	*/
	public final boolean handleInput(int key)
	{
		// Up/left is tested before down/right and fire, so a key mask with several bits set acts
		// only on the first match. The selection stops at either end instead of wrapping.
		if ((key & (KeyCodes.KEY_UP|KeyCodes.KEY_LEFT)) != 0)
		{
			if (selectedIndex > 0)
			{
				selectedIndex --;			
				refreshSelection();
			}
		}
		else  if ((key & (KeyCodes.KEY_DOWN|KeyCodes.KEY_RIGHT)) != 0)
		{
			if (selectedIndex < heroTabs.length-1)
			{
				selectedIndex ++;
				refreshSelection();
			}			
		}
		else  if ((key & KeyCodes.KEY_FIRE) != 0)
		{
			// Fire returns true only when no direction bit is set.
			return true;
		}
		return false;
	}

	/**
	 * Recomputes everything that depends on the selected hero. It is called from initLayout and
	 * after each selection change, and it needs titleBar, portraitPanel and labels to exist.
	 */
	private void refreshSelection()
	{
		titleBar.setX(selectedIndex * titleBar.getWidth()); 
		selectedRole = EventManager.getInstance().getHero(selectedIndex);
		
		// sprite data
		portraitId = selectedRole.getAttackSprite();
		// The sprite is drawn padding px in from the panel's inner top-left corner, corrected by
		// SpriteSheet's minX and minY for frame 0 of the hero's attack sprite.
		portraitX = portraitPanel.getInnerX() + padding - SpriteSheet.getInstance().minX(portraitId, (byte) 0);
 		portraitY = portraitPanel.getInnerY() + padding - SpriteSheet.getInstance().minY(portraitId, (byte) 0);

		iconSize = SpriteSheet.getInstance().height(portraitId, (byte) 0);

		// set hp and sp
		sb.delete(0, sb.length()); 
		sb.append(selectedRole.getCurrentHp());
		sb.append(separator);
		sb.append(selectedRole.getMaxHp());
		// labels[1] becomes current/max hp, e.g. 45/120; the shared StringBuffer is emptied before
		// each use.
		labels[1] = sb.toString();
		
		sb.delete(0, sb.length()); 
		sb.append(selectedRole.getCurrentMp());
		sb.append(separator);
		sb.append(selectedRole.getMaxMp());
		labels[3] = sb.toString();
        // Splits the space that is left after the top and bottom padding, the sprite and the four
        // text rows into five equal gaps, e.g. (150 - 20 - 40 - 4 * 14) / 5 = 6 px.
        skillOffset = (portraitPanel.getInnerHeight() - (padding  <<  1) - iconSize - (labels.length * skillFont.getHeight())) / (labels.length + 1);
		
	}

	/**
	 * Sets only the fixed text, the separator and the padding; widgets and fonts come from
	 * initLayout.
	 */
	public CharacterStatusScreen()
	{
		selectedIndex = 0; 
		padding = 10;
		levelLabel = "等级"; 
		expLabel  = "经验"; 
		goldLabel = "金钱"; 
		hpLabel = "体力"; 
		mpLabel = "灵力"; 
		separator = '/';
		sb = new StringBuffer();
	}
	
	private FrameWidget[] heroTabs;
	private FrameWidget titleBar, statPanel, expPanel, portraitPanel, goldPanel;

	
	private Hero selectedRole;
	/**
	 * selectedIndex is the hero's position in EventManager's party; statOffset, skillOffset and
	 * iconSize are pixel values derived during layout.
	 */
	private int selectedIndex, rowSpace, statOffset, padding, skillOffset, iconSize;

	private Font labelFont, statFont, valueFont, skillFont, titleFont; 
	/**
	 * Four entries: hp label, hp current/max, mp label, mp current/max.
	 */
	private String[] labels;
	private String levelLabel, expLabel;
	private String goldLabel, goldText;
	private Font footerFont; 
	// stats
	private String hpLabel, mpLabel;

	private short portraitId; 
	private int portraitX, portraitY;
	
	private char separator;
	/** used to build the slash separated values next to their labels*/
	private StringBuffer sb;
	
	private Image frameImage; // background image drawn inside the panels
}
