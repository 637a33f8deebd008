/*
 * load reads a bit-packed stream into a TileLayer, a list of sprites and a passability grid, and
 * paint draws the visible tiles and then the sprites. When the off-screen buffer exists, it holds
 * a ring of cached map columns and rows. columnCache[i] and rowCache[j] record which map column
 * and row buffer slot i or j holds, and columnOffset and rowOffset mark the slots that hold the
 * first visible column and row. A scroll smaller than the cached span redraws only the slots that
 * left the view; a larger jump, or the first paint, rebuilds the whole buffer through recenter.
 * The single shared instance comes from getInstance, and load must precede paint or isPassable.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
   Draws a 2D tile map through a wrapping buffer that is recentered as the
   view scrolls. It also draws the sprites placed on the map.
*/
public final class MapRenderer
{

    /**
     * The constructor is private; callers use getInstance.
     */
    private MapRenderer()
	{	
    	pendingEntries = new Vector();
	}
    
    // ---Loading and Unloading-----------------------------------------------

    /**
       Reads the map data and tile pieces from an input stream, and closes it.
    */
    public final void load(InputStream s, boolean modifyView) throws IOException
    {
    	pendingEntries.removeAllElements();

    	try
	    {
    		 // Every value below comes from the bit reader in a fixed order: header, piece table,
    		 // layers, then passability bits. Reading anything out of that order would misalign
    		 // everything after it.
    		 BitReader in = new BitReader(s);

	        // reads the header
    	    short pieceWidth = in.readSigned12(); 
        	short pieceHeight = in.readSigned12(); 
        	short mapWidth = in.readSigned12(); 
        	short mapHeight = in.readSigned12(); 
        	// pieceCount is a signed byte and sizes the three parallel piece arrays, with one
        	// entry per piece index.
        	byte pieceCount = in.readByte();
		
        	boolean[] tileIsClip = new boolean[ pieceCount ]; 
        	short[] tileIds = new short[ pieceCount ]; 
        	byte[] tileTransforms = new byte[ pieceCount ]; 
		
        	// reads the piece information into the arrays
	        for ( int i = 0; i < pieceCount; i++ )
	        {
	        	tileIsClip[ i ] = in.readBoolean(); 
	        	tileIds[ i ] = in.readSigned12(); 
	        	tileTransforms[ i ] = in.readByte(); 
	        }
		
	        // reads the layer information
    	    byte layerCount = in.readByte();
        	// Sized for the case of no sprite layers, because sprite layers take no slot here.
        	byte[][][] data =  new byte[layerCount][][];

        	boolean isSpriteLayer; 
	        int layersParsed = 0;
		
    	    for ( int i = 0; i < layerCount; i++ )
        	{
	        	
	            isSpriteLayer = in.readBoolean();
		
            	if (isSpriteLayer)
            	{
            		
		        	// Sprite positions are in half-tile units, so with 16 px pieces x = 5 becomes
		        	// 40 px.
		        	short numSprites = in.readSigned12();
		        	SpriteSheet sprSheet = SpriteSheet.getInstance();
        		
        			for ( int j = 0; j < numSprites; j++ )
		        	{
		        		short x = in.readSigned12();
		        		short y = in.readSigned12(); 
		        		short spriteID = in.readSigned12();
        
		        		
		        		AnimatedSprite sprite = new AnimatedSprite(x * (pieceWidth >> 1),
		        				y * (pieceHeight >> 1), sprSheet.getPieceIds(spriteID),
		        				sprSheet.getPieceFlags(spriteID));
		        		
		        		// addSprite ignores a sprite that is already listed. load never clears the
		        		// list, so sprites from an earlier load stay until release.
		        		addSprite(sprite); 
		        	}
        			
            	} // sprite layer
            	
            	else
            	{
            		// Cells are stored as [row][column] but read column by column, so the stream
            		// holds each column's rows in sequence; a cell without a data flag becomes -1.
            		data[ layersParsed ] = new byte[mapHeight][mapWidth];
                	for ( int j = 0; j < mapWidth; j++ )
	            	{
		        		
                		for ( int k = 0; k < mapHeight; k++ )
			        	{
			            	boolean hasInfo = in.readBoolean();
			            
			            	if ( hasInfo )
			            		data[ layersParsed ][ k ][ j ] = in.readByte();
			            	else
			            		data[ layersParsed ][ k ][ j ] = -1;
			        	}
	            	}
            		layersParsed++; 
            	} // map layer
            
        	} // all layers
        	// Trims the array to the tile layers actually read, e.g. 3 layers including 1 sprite
        	// layer leaves 2.
        	if ( layersParsed < layerCount )
        	{
        		byte[][][] tileLayers = new byte[layersParsed][][];
        		System.arraycopy(data, 0, tileLayers, 0, layersParsed);
        		data = tileLayers;
        	}

	        TileLayer layer = new TileLayer(pieceWidth, pieceHeight, mapWidth, mapHeight,
	        		tileIsClip, tileTransforms, tileIds, data); 

	        // Only this path sets up the scroll cache. With modifyView false, just the map is
	        // replaced, and the buffer and caches are left as they were.
	        if (modifyView)
	        {
	        
		    	Settings settings = Settings.getInstance();
	
		        map = layer;
		        
		        // Two extra rows and columns cover the tiles cut by both view edges. A 176 px view
		        // with 16 px tiles gets 2 + 11 = 13 rows, while viewY = 8 shows rows 0 to 11,
		        // which is 12.
		        int cacheRows = 2 + settings.getViewHeight() / map.getTileHeight(); 
		        int cacheCols = 2 + settings.getViewWidth() / map.getTileWidth();
		        
		        // The buffer is created once and reused across later loads until release drops it.
		        if (buffer == null)
		        	buffer = Image.createImage(cacheCols * map.getTileWidth(), cacheRows * map.getTileHeight());
		        
		        bufferGraphics = buffer.getGraphics();
	
		        columnCache = new int[cacheCols];
		        rowCache = new int[cacheRows];
		
		        columnOffset = 0;
		        rowOffset = 0;
		        
		        // -1 marks the caches as empty, so the next paint runs a full recenter.
		        for (int i = 0; i < columnCache.length; i++)
		        	columnCache[i] = -1;
		        for (int i = 0; i < rowCache.length; i++)
		        	rowCache[i] = -1;
	
	        }
	        else
	        {
	        
	        	this.map = layer;
	        }
	        
		    // parse out passability information
		    blocked = new boolean[mapHeight << 1][mapWidth << 1];
		    
		    // The passability grid has twice the map's resolution on each axis, matching the
		    // half-tile sprite coordinates. It is read row by row after all the layers, and true
		    // means blocked.
		    for ( int i = 0; i < blocked.length; i++ )
		    {
		    	for ( int z = 0; z < blocked[ i ].length; z++ )
		    	{
		    		blocked[ i ][ z ] = in.readBoolean();
		    	}
		    }
	    }
	    finally
    	{
			// Closed in finally so the stream is released even when parsing throws.
			s.close();
    	}
    } // load()

    /**
     * Drops the map, caches and buffer so that the next load with modifyView recreates them, and
     * empties the sprite list.
     */
    public final void release()
    {

    	map = null;
    	columnCache = null;
    	rowCache = null;
    
    	bufferGraphics = null;
    	buffer = null;

    	sprites.removeAllElements();
    	blocked = null;
	}

    // ---Drawing-------------------------------------------------------------

    /**
       Sets whether sprites falling outside their view will be clipped.
    */
    public final void setClipToView(boolean clipToView)
    {
    	this.clipToView = clipToView;
    }
    
    /**
       Draws the rectangular range of pieces from the map that should be visible.
    */
    public final void paint(Graphics g)
    {

        Settings settings = Settings.getInstance();
    	
    	// Gives the range of tiles in view. A negative view coordinate clamps the start to 0, and
    	// endCol and endRow are exclusive, e.g. viewX 200, width 240 and 16 px tiles give columns
    	// 12 to 27.
    	int startCol = settings.getViewX()/map.getTileWidth();
        int startRow = settings.getViewY()/map.getTileHeight();
        
        if (startCol < 0)
        	startCol = 0;
        if (startRow < 0)
        	startRow = 0;
        
        int endCol = 1 + (settings.getViewX()+settings.getViewWidth())/map.getTileWidth();
        int endRow = 1 + (settings.getViewY()+settings.getViewHeight())/map.getTileHeight();


        // Without a buffer, every visible tile is drawn straight to the screen on each call over a
        // black fill, stopping at the map's right and bottom edges.
        if (buffer == null)
        {
        	// clear drawing area
        	g.setClip(0,0,settings.getViewWidth(),settings.getViewHeight());
            g.setColor(0,0,0);
                g.fillRect(0,0,settings.getViewWidth(),settings.getViewHeight());        	
        	
            for (int row = startRow; row < endRow; row++)
            {
                if (row >= map.getHeight())
                    break;
                for (int col = startCol; col < endCol; col++) 
                {
                    if (col >= map.getWidth())
                        break;
                        map.draw(g, col * map.getTileWidth() -
                        settings.getViewX(),
                        row * map.getTileHeight() -
                        settings.getViewY(), col, row);
                }
            }            
        }
        else
        {
            // check if we need to scroll
            if (columnCache[columnOffset] == -1 &&
                rowCache[rowOffset] == -1)
            {
                // initial recache
                recenter(startCol, startRow);
            }
            else if (columnCache[columnOffset] != startCol ||
                rowCache[rowOffset] != startRow)
            {
                // Incremental scrolling works only while the new start stays within length - 1 of
                // the first cached slot. With 12 cached columns starting at 10, startCol 21 shifts
                // in place, but startCol 22 rebuilds everything.
                if ((columnCache[columnOffset] +
                    columnCache.length - 1 < startCol ||
                    startCol + columnCache.length - 1 <
                    columnCache[columnOffset]) ||
                    (rowCache[rowOffset] + rowCache.length - 1 <
                    startRow || startRow + rowCache.length - 1 <
                    rowCache[rowOffset]))
                {
                    // either the X or Y has scrolled out of the bounds
                    // of the range currently cached; recache the entire
                    // map
                    recenter(startCol, startRow);
                }
                else
                {
                    // we're still within bounds on both axes
                    int dest, dest2;

                    // Columns are updated before rows, so the row loops below redraw whole rows
                    // with the column mapping already shifted.
                    if (startCol > columnCache[columnOffset])
                    {
                        // scroll right
                        dest = (columnOffset + (startCol -
                            columnCache[columnOffset])) %
                            columnCache.length;

                        // dest2 is the map column after the last one cached, which sits in the
                        // slot just before columnOffset in ring order. With 12 slots, offset 3
                        // holding column 10 and startCol 12, dest is 5, slots 3 and 4 receive
                        // columns 22 and 23, and slot 5 (column 12) becomes the new offset.
                        if (columnOffset > 0)
                            dest2 = columnCache[columnOffset - 1] + 1;
                        else
                        {
                            dest2 = columnCache[columnCache.length - 1]
                                + 1;
                        }

                        while (columnOffset != dest)
                        {
                            for (int i = 0; i < rowCache.length;
                                i++)
                            {
                                // draw column dest2 over the
                                // column at columnOffset
                                drawCell(columnOffset, i, dest2,
                                    rowCache[i]);
                            }

                            // columnCache[columnOffset] becomes columnCache
                            // [columnOffset - 1] + 1
                            columnCache[columnOffset] = dest2;
                            dest2++;

                            // update columnOffset
                            columnOffset = (columnOffset + 1) %
                                columnCache.length;
                        }
                    }
                    else if (startCol < columnCache[columnOffset])
                    {
                        // scroll left
                        if (columnOffset - (columnCache[columnOffset] -
                            startCol) < 0)
                        {
                            // Wraps a negative slot index. Offset 1 holding column 10 with
                            // startCol 8 gives dest 11, so slots 0 and 11 receive columns 9 and 8,
                            // and slot 11 becomes the new offset.
                            dest = columnCache.length +
                                (columnOffset -
                                (columnCache[columnOffset] -
                                startCol));
                        }
                        else
                        {
                            dest = columnOffset -
                                (columnCache[columnOffset] -
                                startCol);
                        }

                        dest2 = columnCache[columnOffset] - 1;

                        while (columnOffset != dest)
                        {
                            columnOffset--;
                            if (columnOffset < 0)
                                columnOffset += columnCache.length;

                            for (int i = 0; i < rowCache.length;
                                i++)
                            {
                                // draw column dest2 over the
                                // column at columnOffset
                                drawCell(columnOffset, i, dest2,
                                    rowCache[i]);
                            }

                            // columnCache[columnOffset] becomes columnCache
                            // [columnOffset + 1] - 1
                            columnCache[columnOffset] = dest2--;
                        }
                    }

                    // Rows shift the same way as columns, redrawing each row across every cached
                    // column.
                    if (startRow > rowCache[rowOffset])
                    {
                        // scroll down
                        dest = (rowOffset + (startRow -
                            rowCache[rowOffset])) %
                            rowCache.length;

                        if (rowOffset > 0)
                            dest2 = rowCache[rowOffset - 1] + 1;
                        else
                            dest2 = rowCache[rowCache.length - 1] + 1;

                        while (rowOffset != dest)
                        {
                            for (int i = 0; i < columnCache.length;
                                i++)
                            {
                                // draw row dest2 over the row
                                // at rowOffset
                                drawCell(i, rowOffset,
                                    columnCache[i], dest2);
                            }

                            // rowCache[rowOffset] becomes rowCache
                            // [rowOffset - 1] + 1
                            rowCache[rowOffset] = dest2;

                            // update rowOffset
                            rowOffset = (rowOffset + 1) %
                                rowCache.length;
                            dest2++;
                        }

                    }
                    else if (startRow < rowCache[rowOffset])
                    {
                        // scroll up
                        if (rowOffset - (rowCache[rowOffset] -
                            startRow) < 0)
                        {
                            dest = rowCache.length + (rowOffset -
                                (rowCache[rowOffset] - startRow));
                        }
                        else
                        {
                            dest = rowOffset - (rowCache[rowOffset] -
                                startRow);
                        }

                        dest2 = rowCache[rowOffset] - 1;

                        while (rowOffset != dest)
                        {
                            rowOffset--;
                            if (rowOffset < 0)
                                rowOffset += rowCache.length;

                            for (int i = 0; i < columnCache.length;
                                i++)
                            {
                                // draw row dest2 over the row
                                // at rowOffset
                                drawCell(i, rowOffset,
                                    columnCache[i], dest2);
                            }

                            // rowCache[rowOffset] becomes rowCache
                            // [rowOffset + 1] - 1
                            rowCache[rowOffset] = dest2--;
                        }
                    }
                }
            }
            
            // paint the buffer onto the screen g
            // to smooth scroll, buffer wraps around. this
            // may result in 4 drawImage() calls

            // back it up by the current pixel offset
            int viewX = settings.getViewX();
            int viewY = settings.getViewY();
            
        	// clip to the screen
            g.setClip(0, 0, settings.getViewWidth(), settings.getViewHeight());
 
            // The buffer's top-left is placed so that slot columnOffset lands at startCol's screen
            // position. With 16 px tiles, viewX 200, startCol 12 and offset 3, x = (12 - 3) * 16 -
            // 200 = -56, and slot 3 appears at -8, where column 12 belongs. The copy one buffer
            // width to the right shows slots 0 to 2.
            if ((columnOffset == 0) && (rowOffset == 0))
            {
                g.drawImage(buffer, startCol * map.getTileWidth() - viewX,
                    startRow * map.getTileHeight() - viewY, Graphics.TOP | Graphics.LEFT);
            }
            else if (columnOffset != 0 && rowOffset != 0)
            {
                // top-right
                // note that column caches wrap around; the last column is
                // actually adjacent to the first
                g.drawImage(buffer, (startCol - columnOffset) *
                    map.getTileWidth() - viewX, (startRow - rowOffset) *
                    map.getTileHeight() - viewY, Graphics.TOP | Graphics.LEFT);

                // top-left
                g.drawImage(buffer, (startCol - columnOffset +
                    columnCache.length) * map.getTileWidth() - viewX,
                   (startRow - rowOffset) * map.getTileHeight()
                    - viewY, Graphics.TOP | Graphics.LEFT);

                // bottom-right
                g.drawImage(buffer, (startCol - columnOffset) *
                    map.getTileWidth() - viewX, (startRow - rowOffset +
                    rowCache.length) * map.getTileHeight() - viewY, Graphics.TOP | Graphics.LEFT);

                // bottom-left
                g.drawImage(buffer, (startCol - columnOffset +
                    columnCache.length) * map.getTileWidth() - viewX,
                    (startRow - rowOffset + rowCache.length) *
                    map.getTileHeight() - viewY, Graphics.TOP | Graphics.LEFT);
            }
            else if (columnOffset != 0 && rowOffset == 0)
            {
                // right
                g.drawImage(buffer, (startCol - columnOffset) *
                    map.getTileWidth() - viewX, startRow * map.getTileHeight()
                    - viewY, Graphics.TOP | Graphics.LEFT);

                // left
                g.drawImage(buffer, (startCol - columnOffset +
                    columnCache.length) * map.getTileWidth() - viewX,
                    startRow * map.getTileHeight() - viewY, Graphics.TOP | Graphics.LEFT);
            }
            else if (columnOffset == 0 && rowOffset != 0)
            {
                // top
                g.drawImage(buffer, startCol * map.getTileWidth() - viewX,
                    (startRow - rowOffset) * map.getTileHeight() - viewY,
                    Graphics.TOP | Graphics.LEFT);

                // bottom
                g.drawImage(buffer, startCol * map.getTileWidth() - viewX,
                    (startRow - rowOffset + rowCache.length) *
                    map.getTileHeight() - viewY,
                    Graphics.TOP | Graphics.LEFT);
            }
        }
        
        // draw each of the sprites on top of the map
        paintSprites(g);
    } // end paint 

    // ---Querying-----------------------------------------------------------
   
    public final boolean isPassable(int x, int y) 
    {
    	// Coordinates are in the double-resolution passability grid, and anything outside it
    	// counts as impassable.
    	if (x < 0 || y < 0 || 
    		y >= blocked.length || x >= blocked[y].length)
    		return false; // cant move off map
    	
    	return !blocked[y][x];
    }

	public final TileLayer getMap()
    {
		return map; 
    }
    
    /**
     * Rebuilds the whole buffer with slot i holding map column x + i and slot j holding row y + j,
     * and resets both offsets to 0. Slots past the map's edge keep their previous cache values and
     * pixels.
     */
    private void recenter(int x, int y)
    {
        columnOffset = 0;
        rowOffset = 0;
        for (int i = 0; i < columnCache.length; i++)
        {
            if (x + i >= map.getWidth())
                break;

            columnCache[i] = x + i;
        }

        for (int i = 0; i < rowCache.length; i++)
        {
            if (y + i >= map.getHeight())
                break;

            rowCache[i] = y + i;
        }

        for (int i = 0; i < columnCache.length; i++)
        {
            if (x + i >= map.getWidth())
                break;

            for (int j = 0; j < rowCache.length; j++)
            {
                if ( y + j >= map.getHeight())
                    break;

                drawCell(i, j, columnCache[i], rowCache[j]);
            }
        }
    }

    private void drawCell(int x, int y, int mapX, int mapY)
    {
        // Skips cells outside the map, which leaves whatever the buffer already held in that slot.
        if (mapX >= map.getWidth() || mapY >= map.getHeight() ||
            mapX < 0 || mapY < 0)
        {
            return;
        }
        
        // Slot coordinates become buffer pixels at slot times tile size.
        map.draw(bufferGraphics, x * map.getTileWidth(), y * map.getTileHeight(), mapX, mapY);
    }

   // ---Sprite Drawing-------------------------------------------------------

    public final void addSprite(Sprite sprite)
    {
        // Duplicates are detected with Vector.contains, which compares with equals.
        if (!sprites.contains(sprite))
            sprites.addElement(sprite);
    }

    public final void removeSprite(Sprite sprite)
    {
        sprites.removeElement(sprite);
    }

    /**
       Draws all the sprites that fall within the visible range
    */
    public final void paintSprites(Graphics g)
    {
    	Settings s = Settings.getInstance();
    	

        // Here viewX and viewY are half the view size, not positions.
        int viewX = s.getViewWidth()/2;
        int viewY = s.getViewHeight()/2;
        
        int centerX =  s.getViewX() + viewX;
        int centerY =  s.getViewY() + viewY;
        
        visibleSprites.removeAllElements();

        for (int i = 0; i < sprites.size(); i++)
        {
            Sprite sprite = (Sprite) sprites.elementAt(i);
            
            // A sprite is kept when its centre (position plus anchor plus half its size) is closer
            // to the view centre than half the view plus half the sprite, on both axes. For
            // example, a 240 px wide view and a 32 px sprite allow a horizontal distance under
            // 136.
            if (!clipToView || (Math.abs(sprite.getX() + sprite.getAnchorX() +
                sprite.getWidth()/2 - centerX) <
                viewX + sprite.getWidth()/2 &&
                Math.abs(sprite.getY() + sprite.getAnchorY() +
                sprite.getHeight()/2 - centerY) <
                viewY + sprite.getHeight()/2))
            {
                visibleSprites.addElement(sprite);
            }
        }

        if (!visibleSprites.isEmpty())
        {
            // sort the sprites by their draw order
            sortSprites(visibleSprites, 0, visibleSprites.size() - 1);
        }

        // draw the sprites. note that the sprites move when the
        // screen moves
        for (int i = 0; i < visibleSprites.size(); i++)
        {
            Sprite sprite = (Sprite) visibleSprites.elementAt(i);
            
            // Sprites hold map coordinates, so subtracting the view origin makes them scroll with
            // the tiles.
            sprite.draw(g, sprite.getX() - s.getViewX(),
                         sprite.getY() - s.getViewY()); 
        }
    }
        
    /**
     * Randomized in-place quicksort. Smaller y comes first, and on equal y smaller depth comes
     * first, so later entries are drawn over earlier ones; sprites with equal keys may change
     * order.
     */
    private void sortSprites(Vector sprites, int i, int j)
    {
        if (j <= i)
            return;

        // The unsigned shift makes the random value non-negative before the modulo, which keeps
        // pivot within i..j.
        int pivot = i + ((random.nextInt() >>> 1) % (j - i + 1));
        Sprite splitter = (Sprite) sprites.elementAt(pivot);
        // The pivot is parked at j. Elements that sort before it are swapped to the front, and
        // then it is moved into place at pivot.
        swap(sprites, pivot, j);
  
        pivot = i;
  
        for (int a = i; a < j; a++)
        {
            Sprite b = (Sprite) sprites.elementAt(a);
 
            if (b.getY() < splitter.getY() ||
                (b.getY() == splitter.getY() && b.getDepth() <
                splitter.getDepth()))
            {
                swap(sprites, a, pivot);
                pivot++;
            }
        }
  
        swap(sprites, pivot, j);
  
        sortSprites(sprites, i, pivot - 1);
        sortSprites(sprites, pivot + 1, j);
    }
    
     private static void swap(Vector v, int a, int b)
    {
        Object tmp = v.elementAt(a);
        v.setElementAt(v.elementAt(b), a);
        v.setElementAt(tmp, b);
    }

    /**
     * Returns the instance created when the class is initialised.
     */
    public static MapRenderer getInstance()
    {
    	return instance;
    }
     // ---fields--------------------------------------------------------------
 
    // draw characteristics
    private Random random = new Random();
    private TileLayer map;
    private Vector visibleSprites = new Vector();
    private Vector sprites = new Vector();
    /**
     * Buffer slots that hold the first visible row and column.
     */
    private int rowOffset;
    private int columnOffset;
    /**
     * Map row or column drawn in each buffer slot, or -1 before the first fill.
     */
    private int[] rowCache;
    private int[] columnCache;
    private Graphics bufferGraphics;
    private Image buffer;

    private static MapRenderer instance = new MapRenderer();
    private Vector pendingEntries;
    private boolean[][] blocked; // two points for every one point on general map. path finding
    
    private boolean clipToView = true;
}
