package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterStatusScreen
{
	public final void release()
	{
		skillSlots = null;
		selectedRole = null;
		levelPanel = null; 
        statsPanel = null;
        portraitPanel = null; 
        goldPanel = null; 
        titleBar = null;
        frameImage = null; 
        
	}
	public final void initLayout()
	{
		
        labelFont = LoadableScreen.normalFont; 
        titleFont = LoadableScreen.boldFont;
        
        final int members = EventManager.getInstance().getHeroCount(); 
        int width = LoadableScreen.screenWidth / members;
        final int height = labelFont.getHeight();

		// header for name
		
		titleBar = new FrameWidget(0, 1, 0);
		titleBar.setWidth(width);
		titleBar.layoutHeight(titleFont.getHeight() + 4); 
		titleBar.setX(selectedIndex  * width);
		titleBar.setY(0);
		
        skillSlots = new FrameWidget[members];
        
        for (int i = 0; i < skillSlots.length; i++)
        {
            skillSlots[i] = new FrameWidget(0, 0, 0);
            skillSlots[i].setWidth(width);
            skillSlots[i].layoutHeight(height);
            skillSlots[i].setX(i  * width);
            skillSlots[i].setY(titleBar.getHeight()  - skillSlots[i].getHeight());            
        }

		
		footerFont = LoadableScreen.smallFont; 
		weightStr = String.valueOf(Inventory.getInstance().getGold());
		int fh = footerFont.getHeight();
		// gold and weight description
		goldPanel = new FrameWidget(3, 0, 1);
		goldPanel.setWidth(LoadableScreen.screenWidth);
		goldPanel.layoutHeight(fh); 
		goldPanel.setX(0);
		goldPanel.setY(LoadableScreen.screenHeight - goldPanel.getHeight());

		
		// player stats
		
		levelPanel = new FrameWidget(1, 0, 0);
		levelPanel.setX(0);
		levelPanel.setY(titleBar.getHeight()); 
		statFont = LoadableScreen.smallFont; 
		width = statFont.stringWidth("体质 9999");
		
		levelPanel.layoutWidth(width);
		levelPanel.setHeight(LoadableScreen.screenHeight  -
							 titleBar.getHeight()  -
							 goldPanel.getHeight());
							  
		statOffset = (levelPanel.getInnerHeight()  -
					  Equipment.statNames.length  *
					  statFont.getHeight()) / (Equipment.statNames.length-1);

		// experience / level panel
		valueFont = LoadableScreen.smallFont; 
		statsPanel = new FrameWidget(2, 0, 0);
		statsPanel.setX(levelPanel.getWidth2());
		statsPanel.setY(titleBar.getHeight());

		rowSpace = 1;
		
		int sh = valueFont.getHeight()  * 3 + rowSpace  * 2;
		statsPanel.setWidth(LoadableScreen.screenWidth - levelPanel.getWidth2());
		statsPanel.layoutHeight(sh);
		
		// character specific data
		portraitPanel = new FrameWidget(2, 0, 0);
		portraitPanel.setX(statsPanel.getX());
		portraitPanel.setY(statsPanel.getY() + statsPanel.getHeight()); 
		portraitPanel.setWidth(statsPanel.getWidth2());
		portraitPanel.setHeight(LoadableScreen.screenHeight-
							   titleBar.getHeight()  -
							   statsPanel.getHeight() -
							   goldPanel.getHeight());
        skillFont = LoadableScreen.normalFont;
                      
        labels = new String[4];
        labels[0] = strengthLabel; 
        labels[2] = spiritLabel;

        selectedIndex = 0;
        refreshSelection();
		
		try
		{
		frameImage = Image.createImage("/resources/inter/frame/b/bg1.png");

		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}

	public final void paint(Graphics g)
	{
		g.setClip(0,0,LoadableScreen.screenWidth, LoadableScreen.screenHeight);
		g.setColor(0);
		g.fillRect(0,0,LoadableScreen.screenWidth, LoadableScreen.screenHeight);

		g.setFont(labelFont);
		
		int x, y, h, w;

		
		// draw names of other party members
		
        for (int i = 0; i < skillSlots.length; i++)
        {
            if (i != selectedIndex)
            {
            	Hero temp = EventManager.getInstance().getHero(i);
            	
    			skillSlots[i].paint(g);
            	
    			x = skillSlots[i].getCenterX();
    			y = skillSlots[i].getCenterY();
    			
    			w = skillSlots[i].getInnerX();
    			h = skillSlots[i].getInnerHeight();
    			
    			
                g.setClip(x, y, w, h);
                g.setColor(0xfef079); 
                g.drawString(temp.getName(),          			
    			x + w/2,
    			y + (h - labelFont.getHeight())/2, Graphics.TOP|Graphics.HCENTER);
            }
        }

        // draw name of selected member
        
		titleBar.paint(g);	
		x = titleBar.getCenterX();
		y = titleBar.getCenterY();
		
		w = titleBar.getInnerX();
		h = titleBar.getInnerHeight();
		
		g.setClip(x, y, w, h);	
		g.setFont(titleFont); 
		 
		x+=w/2;
		y+= (h - titleFont.getHeight())/2;
		
		TextOutliner.drawOutlinedString(g,
							EventManager.getInstance().getHero(selectedIndex).getName(),
 							x,
 							y,
 							Graphics.TOP|Graphics.HCENTER,  0xfef079, 0x562b02); 

  		
		// left panel of player stats (the stat names highlighted)
		
		
		levelPanel.paint(g);
		x = levelPanel.getX() + FrameWidget.getBorderCount();
		y = levelPanel.getY() + FrameWidget.getBorderThickness(); 
		w = levelPanel.getWidth2() - (FrameWidget.getBorderCount() *2);
		h = levelPanel.getHeight() - (FrameWidget.getBorderThickness() *2);		
		g.setClip(x, y, w, h); 
		x = levelPanel.getCenterX();
		int sy = levelPanel.getCenterY();
		g.drawImage(frameImage, 
    					portraitPanel.getX() + portraitPanel.getWidth2() - FrameWidget.getBorderCount(),
    					portraitPanel.getY() + portraitPanel.getHeight() - FrameWidget.getBorderThickness(), Graphics.BOTTOM|Graphics.RIGHT);		
		
		 g.setFont(statFont); 
		 g.setColor(0x503104); 
		for (int i = 0; i < Equipment.statNames.length; i ++)
		{
			y = sy + i  * (statFont.getHeight() + statOffset);
		
			g.drawString(Equipment.statNames[i],
                	x, 
					y, 
                	Graphics.TOP | Graphics.LEFT);         	

			g.drawString(String.valueOf(selectedRole.getStat(
				(byte)i, true)),
				x + levelPanel.getInnerX(),
				y, 
				Graphics.TOP | Graphics.RIGHT);
		}
		
		
		// middle panel of experience/level data
		statsPanel.paint(g);
		x = statsPanel.getX() + FrameWidget.getBorderCount();
		y = statsPanel.getY() + FrameWidget.getBorderThickness(); 
		w = statsPanel.getWidth2() - (FrameWidget.getBorderCount() *2); 
		h = statsPanel.getHeight() - (FrameWidget.getBorderThickness() *2);
		g.setClip(x, y, w, h); 

		g.drawImage(frameImage, 
    					portraitPanel.getX() + portraitPanel.getWidth2() - FrameWidget.getBorderCount(),
    					portraitPanel.getY() + portraitPanel.getHeight() - FrameWidget.getBorderThickness(), Graphics.BOTTOM|Graphics.RIGHT);		

		
		g.setFont(valueFont);
		g.setColor(0xffffff);		
		
		// level, exp/next level data
		x = statsPanel.getCenterX();
		y = statsPanel.getCenterY();
		// level
		TextOutliner.drawOutlinedString(g, levelLabel, x, y,
                	Graphics.TOP | Graphics.LEFT, 
                	0xffffff, 
        	0x000000);
        	
		TextOutliner.drawOutlinedString(g, 
                String.valueOf(selectedRole.getLevel()),
                x + statsPanel.getInnerX(), 
                y, 
                Graphics.TOP|Graphics.RIGHT,
                0xffffff,
        	0x000000);
		

		y += (valueFont.getHeight() + rowSpace); 
		// exp label
		TextOutliner.drawOutlinedString(g, expLabel, x, y,
                	Graphics.TOP | Graphics.LEFT, 
                	0xffffff, 
        	0x000000);
		// exp/next level		
		sb.delete(0, sb.length());
		
		sb.append(selectedRole.getExperience());
		sb.append(pathSep);
		sb.append(selectedRole.computeExpRequired());
		
		TextOutliner.drawOutlinedString(g, 
                	sb.toString(),
                	statsPanel.getCenterX() + statsPanel.getInnerX(), 
                	statsPanel.getCenterY() + (valueFont.getHeight() + rowSpace) * 2, 
                	Graphics.TOP|Graphics.RIGHT,
                	0xffffff,
        	0x000000); 		
		
		// character specific data 
		portraitPanel.paint(g);
		x = portraitPanel.getX() + FrameWidget.getBorderCount();
		y = portraitPanel.getY() + FrameWidget.getBorderThickness(); 
		w = portraitPanel.getWidth2() - (FrameWidget.getBorderCount() *2);
		h = portraitPanel.getHeight() - (FrameWidget.getBorderThickness() *2);		
		g.setClip(x, y, w, h); 

		g.drawImage(frameImage, 
    					portraitPanel.getX() + portraitPanel.getWidth2() - FrameWidget.getBorderCount(),
    					portraitPanel.getY() + portraitPanel.getHeight() - FrameWidget.getBorderThickness(), Graphics.BOTTOM|Graphics.RIGHT);		
		// draw icon of character then labels of character property 

		SpriteSheet.getInstance().drawPieces(g, portraitId, portraitX, portraitY, (byte) 0);         

		x = portraitPanel.getCenterX();
		y = portraitPanel.getCenterY();
		w = portraitPanel.getInnerX();
		h = portraitPanel.getInnerHeight(); 
		g.setClip(portraitPanel.getCenterX(), portraitPanel.getCenterY(), portraitPanel.getInnerX(), portraitPanel.getInnerHeight());
		g.setFont(skillFont); 
		
		// draw the hp and sp labels with their values
		int lineOffset = y + iconSize + skillOffset;
		for (int i = 0; i < labels.length; i ++)
		{			
			int color = i < labels.length/2 ? 0xff0000 : 0x00ccff; 
			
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
		

		// draw the gold label on the left and weightStr on the right along the bottom of the screen
		goldPanel.paint(g);
		x = goldPanel.getCenterX();
		w = goldPanel.getInnerX() - 15;
		h = goldPanel.getInnerHeight(); 
		g.setClip(0,0,LoadableScreen.screenWidth, LoadableScreen.screenHeight); 
		g.setFont(footerFont);
		g.setColor(0xffffff);
		
        // draw gold
		y = goldPanel.getCenterY() + h/2 - footerFont.getHeight()/2; 
		g.drawString(goldLabel, x, y, 
                	Graphics.TOP | Graphics.LEFT);         	
		// draw weight
		g.drawString(weightStr, 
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
			if (selectedIndex < skillSlots.length-1)
			{
				selectedIndex ++;
				refreshSelection();
			}			
		}
		else  if ((key & KeyCodes.KEY_FIRE) != 0)
		{
			return true;
		}
		return false;
	}

	private void refreshSelection()
	{
		titleBar.setX(selectedIndex * titleBar.getWidth2()); 
		selectedRole = EventManager.getInstance().getHero(selectedIndex);
		
		// sprite data
		portraitId = selectedRole.getAttackSprite();
		portraitX = portraitPanel.getCenterX() + padding - SpriteSheet.getInstance().minX(portraitId, (byte) 0);
 		portraitY = portraitPanel.getCenterY() + padding - SpriteSheet.getInstance().minY(portraitId, (byte) 0);

		iconSize = SpriteSheet.getInstance().height(portraitId, (byte) 0);

		// set hp and sp
		sb.delete(0, sb.length()); 
		sb.append(selectedRole.getCurrentHp());
		sb.append(pathSep);
		sb.append(selectedRole.getMaxHp());
		labels[1] = sb.toString();
		
		sb.delete(0, sb.length()); 
		sb.append(selectedRole.getCurrentMp());
		sb.append(pathSep);
		sb.append(selectedRole.getMaxMp());
		labels[3] = sb.toString();
        skillOffset = (portraitPanel.getInnerHeight() - (padding  <<  1) - iconSize - (labels.length * skillFont.getHeight())) / (labels.length + 1);
		
	}

	public CharacterStatusScreen()
	{
		selectedIndex = 0; 
		padding = 10;
		levelLabel = "等级"; 
		expLabel  = "经验"; 
		goldLabel = "金钱"; 
		strengthLabel = "体力"; 
		spiritLabel = "灵力"; 
		pathSep = '/';
		sb = new StringBuffer();
	}
	
	private FrameWidget[] skillSlots;
	private FrameWidget titleBar, levelPanel, statsPanel, portraitPanel, goldPanel;

	
	private Hero selectedRole;
	private int selectedIndex, rowSpace, statOffset, padding, skillOffset, iconSize;

	private Font labelFont, statFont, valueFont, skillFont, titleFont; 
	private String[] labels;
	private String levelLabel, expLabel;
	private String goldLabel, weightStr;
	private Font footerFont; 
	// stats
	private String strengthLabel, spiritLabel;

	private short portraitId; 
	private int portraitX, portraitY;
	
	private char pathSep;
	/** used to build the slash separated values next to their labels*/
	private StringBuffer sb;
	
	private Image frameImage; // background image drawn inside the panels
}
