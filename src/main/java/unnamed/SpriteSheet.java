package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet
{
	private static SpriteSheet instance = new SpriteSheet(); // Shared sprite sheet.
	
	private final int[] transformOrder = {0, 5, 3, 6, 2, 7, 1, 4};
	
	/*=========================================================
	 * Static data loaded from the binary animation resource.  *
	 *=========================================================*/
	
	private short[][] pieceIds;               // Each block references animation piece ids.
	private byte[][] pieceFlags;              // Each block stores the matching piece flags.
	private short[][] groupParts;             // Each composite group stores its member piece ids.
	private short[][] groupExtras;            // Each composite group stores optional group metadata.
	private short[][] subPartLists;           // Each group stores the ids of its drawable sub-parts.
	private short[] partLeft;                 // Frame sub-part bounds start at the left edge.
	private short[] partTop;                  // Frame sub-part bounds start at the top edge.
	private short[] partRight;                // Frame sub-part bounds end at the right edge.
	private short[] partBottom;               // Frame sub-part bounds end at the bottom edge.
	private short[] partFlags;                // Frame records store a flags value.
	private boolean[] pieceIsClip;            // Piece records decide whether they point to an image slot.
	private short[] pieceSubIndex;            // Piece records store either a sub-part set or image-slot id.
	private short[] pieceX;                   // Piece records store their x position.
	private short[] pieceY;                   // Piece records store their y position.
	private byte[] pieceTransform;            // Piece records store their draw transform.
	private short[] imageIndex;               // Image slots point into imageNames.
	private short[] clipX;                    // Image slots store the source rectangle x.
	private short[] clipY;                    // Image slots store the source rectangle y.
	private short[] clipWidth;                // Image slots store the source rectangle width.
	private short[] clipHeight;               // Image slots store the source rectangle height.
	private short[] subPartWidth;             // Rectangle sub-parts store their width.
	private short[] subPartHeight;            // Rectangle sub-parts store their height.
	private int[] subPartColor;               // Rectangle sub-parts store their packed RGB color.
	private boolean[] subPartFill;            // Rectangle sub-parts remember whether they fill.
	private boolean[] subPartIsClip;          // Sub-part records decide whether they point to an image slot.
	private short[] subPartPiece;             // Sub-part records store either a rectangle or image-slot id.
	private short[] subPartX;                 // Sub-part records store their x position.
	private short[] subPartY;                 // Sub-part records store their y position.
	private byte[] subPartTransform;          // Sub-part records store their draw transform.
	private String[] imageNames;              // The animation references images by name.
	private Image[] images;                   // The live sprite sheet images.
	private Hashtable pendingPaths = new Hashtable(); // Image names map to resource paths before loading.
	private Hashtable pendingClips = new Hashtable(); // Image names map to optional data filters before loading.
	private boolean loaded;                   // Tracks whether runtime data is active.
	
	public SpriteSheet()
	{
		loaded = false;
	}
	
	public static SpriteSheet getInstance()
	{
		return instance;
	}
	
	public static void setInstance(SpriteSheet sheet)
	{
		instance = sheet;
	}
	
	/*=====================================================
	 * Low-level loading and image lifecycle.              *
	 *=====================================================*/
	
	/**
	 * Is loaded and ready to use?
	 * @return
	 */
	public final boolean isLoaded()
	{
		return loaded; 
	}
	
	/**
	 * Load animation data from a stream.
	 * @param s
	 */
	public final void load(InputStream s)
	{
		loaded = true;
		try
		{
			BitReader br = new BitReader(s);
			short i, j, k, count, l;
			
			// Clips.
			i = br.readSigned12();
			this.imageIndex = new short[i];
			this.clipX = new short[i];
			this.clipY = new short[i];
			this.clipWidth = new short[i];
			this.clipHeight = new short[i];
			for(l = 0; l < i; l++)
			{
				this.imageIndex[l] = (short)(0xFF & br.readByte());
				this.clipX[l] = (short)(0xFF & br.readByte());
				this.clipY[l] = (short)(0xFF & br.readByte());
				this.clipWidth[l] = (short)(0xFF & br.readByte());
				this.clipHeight[l] = (short)(0xFF & br.readByte());
			}
			
			// Simple quadrilaterals.
			i = br.readSigned12();
			this.subPartWidth = new short[i];
			this.subPartHeight = new short[i];
			this.subPartColor = new int[i];
			this.subPartFill = new boolean[i];
			for(l = 0; l < i; l++)
			{
				this.subPartWidth[l] = br.readSigned12();
				this.subPartHeight[l] = br.readSigned12();
				this.subPartColor[l] = br.readInt();
				this.subPartFill[l] = br.readBoolean();
			}
			
			// Frames.
			i = br.readSigned12();
			this.partLeft = new short[i];
			this.partTop = new short[i];
			this.partRight = new short[i];
			this.partBottom = new short[i];
			this.partFlags = new short[i];
			for(l = 0; l < i; l++)
			{
				this.partLeft[l] = br.readSigned12();
				this.partTop[l] = br.readSigned12();
				this.partRight[l] = br.readSigned12();
				this.partBottom[l] = br.readSigned12();
				this.partFlags[l] = br.readSigned12();
			}
			
			// Sub parts.
			i = br.readSigned12();
			this.subPartIsClip = new boolean[i];
			this.subPartPiece = new short[i];
			this.subPartX = new short[i];
			this.subPartY = new short[i];
			this.subPartTransform = new byte[i];
			for(l = 0; l < i; l++)
			{
				this.subPartIsClip[l] = br.readBoolean();
				this.subPartPiece[l] = br.readSigned12();
				this.subPartX[l] = br.readSigned12();
				this.subPartY[l] = br.readSigned12();
				this.subPartTransform[l] = br.readByte();
			}
			
			// Group -> sub parts.
			i = br.readSigned12();
			this.subPartLists = new short[i][];
			for(l = 0; l < i; l++)
			{
				j = (short)(0xFF & br.readByte());
				this.subPartLists[l] = new short[j];
				for(k = 0; k < j; k++)
				{
					this.subPartLists[l][k] = br.readSigned12();
				}
			}
			
			// Pieces.
			count = br.readShort();
			this.pieceIsClip = new boolean[count];
			this.pieceSubIndex = new short[count];
			this.pieceX = new short[count];
			this.pieceY = new short[count];
			this.pieceTransform = new byte[count];
			for(l = 0; l < count; l++)
			{
				this.pieceIsClip[l] = br.readBoolean();
				this.pieceSubIndex[l] = br.readSigned12();
				this.pieceX[l] = br.readSigned12();
				this.pieceY[l] = br.readSigned12();
				this.pieceTransform[l] = br.readByte();
			}
			
			// Groups.
			i = br.readSigned12();
			this.groupParts = new short[i][];
			this.groupExtras = new short[i][];
			for(l = 0; l < i; l++)
			{
				j = (short)(0xFF & br.readByte());
				this.groupParts[l] = new short[j];
				for(k = 0; k < j; k++)
				{
					this.groupParts[l][k] = br.readShort();
				}
				if(br.readBoolean())
				{
					j = (short)(0xFF & br.readByte());
					this.groupExtras[l] = new short[j];
					for(k = 0; k < j; k++)
					{
						this.groupExtras[l][k] = br.readSigned12();
					}
				}
				else
				{
					this.groupExtras[l] = new short[0];
				}
			}
			
			// Blocks.
			i = br.readSigned12();
			this.pieceIds = new short[i][];
			this.pieceFlags = new byte[i][];
			for(l = 0; l < i ; l++)
			{
				j = (short)(0xFF & br.readByte());
				this.pieceIds[l] = new short[j];
				this.pieceFlags[l] = new byte[j];
				for(k = 0; k < j; k++)
				{
					this.pieceIds[l][k] = br.readSigned12();
					this.pieceFlags[l][k] = br.readByte();
				}
			}
			s.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Load names of images.
	 * @param s
	 */
	public final void loadImageNames(InputStream s)
	{
		try
		{
			BitReader br = new BitReader(s);
			int i;
			
			// Load the images' name.
			this.imageNames = new String[br.readSigned12()]; // Allocate the runtime image-name slots.
			this.images = new Image[this.imageNames.length]; // Allocate matching cached image slots.
			for(i = 0; i < this.imageNames.length; i++)
			{
				this.imageNames[i] = br.readString();
			}
			s.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Add path of image.
	 * @param path
	 */
	public final void addImagePath(final String path)
	{
		if (!this.pendingPaths.contains(path))
		{
			String name = path.substring(path
					.lastIndexOf('/') + 1, path.indexOf('.'));
			this.pendingPaths.put(name, path);
		}
	}
	
	/**
	 * Add an image path whose data is passed through a filter before loading.
	 * @param path
	 */
	public final void addImageClipped(final String path, final int[] tileLengths, 
			final int[] tileOffsets)
	{
		String name= path.substring(path
				.lastIndexOf('/') + 1, path.indexOf('.'));
		this.pendingPaths.put(name, path);
		this.pendingClips.put(name, 
				new KeyedFilter(tileLengths, tileOffsets));
	}
	
	/**
	 * Load the images of all loaded image names that have a registered path.
	 */
	public final void loadImages()
	{
		for(int i = 0; i < this.imageNames.length; i++)
		{
			if(this.pendingPaths.containsKey(this.imageNames[i]))
			{
				String path = (String)this.pendingPaths.
					get(this.imageNames[i]);
				
				if(this.pendingClips.containsKey(this.imageNames[i]))
				{
					System.out.println("change " + this.imageNames[i]);
					ByteFilter tile = (ByteFilter)this.pendingClips.get(this.imageNames[i]);
					try
					{
						byte[] data = tile.transform(PngPatcher.readFully(instance.
							getClass().getResourceAsStream(path)));
						this.images[i] = Image.createImage(data, 0, data.length);
					}
					catch (IOException e)
					{
						System.out.println("load image " + path + " error!");
					}
				}
				else if (this.images[i] == null) // Keep existing cache entries.
				{
					try
					{
						this.images[i] = Image.createImage(path);
					}
					catch (IOException e)
					{
						System.out.println("load image " + path + " error!");
					}
				}
			}
		}
		this.pendingClips.clear(); // Clear filters after loading.
		this.pendingPaths.clear(); // Clear paths after loading.
	}
	
	/**
	 * Set all image instances null.
	 */
	public final void releaseImages()
	{
		if(this.images != null)
		{
			for (int i = 0; i < this.images.length; i++)
			{
				this.images[i] = null;
			}
		}
	}

	/**
	 * Clear all things.
	 */
	public final void clear()
	{
		this.loaded = false;
		if (this.pieceIds != null)
		{
			for (int i = 0; i < this.pieceIds.length; i++)
			{
				this.pieceIds[i] = null;
			}
			this.pieceIds = null;
		}
		if (this.pieceFlags != null)
		{
			for (int i = 0; i < this.pieceFlags.length; i++)
			{
				this.pieceFlags[i] = null;
			}
			this.pieceFlags = null;
		}
		if (this.groupParts != null)
		{
			for (int i = 0; i < this.groupParts.length; i++)
			{
				this.groupParts[i] = null;
			}
			this.groupParts = null;
		}
		if (this.groupExtras != null)
		{
			for (int i = 0; i < this.groupExtras.length; i++)
			{
				this.groupExtras[i] = null;
			}
			this.groupExtras = null;
		}
		if (this.subPartLists != null)
		{
			for (int i = 0; i < this.subPartLists.length; i++)
			{
				this.subPartLists[i] = null;
			}
			this.subPartLists = null;
		}
		this.partLeft = null;
		this.partTop = null;
		this.partRight = null;
		this.partBottom = null;
		this.partFlags = null;
		this.pieceIsClip = null;
		this.pieceSubIndex = null;
		this.pieceY = null;
		this.pieceTransform = null;
		this.imageIndex = null;
		this.clipX = null;
		this.clipY = null;
		this.clipWidth = null;
		this.clipHeight = null;
		this.subPartWidth = null;
		this.subPartHeight = null;
		this.subPartColor = null;
		this.subPartFill = null;
		this.subPartIsClip = null;
		this.subPartPiece = null;
		this.subPartX = null;
		this.subPartY = null;
		this.subPartTransform = null;
		if (this.imageNames != null)
		{
			for (int i = 0; i < this.imageNames.length; i++)
			{
				this.imageNames[i] = null;
			}
			this.imageNames = null;
		}
		if (this.images != null)
		{
			for (int i = 0; i < this.images.length; i++)
			{
				this.images[i] = null;
			}
			this.images = null;
		}
		this.pendingPaths.clear();
		this.pendingClips.clear();
	}

	/*===============================================================
	 * Piece and composite-group accessors.                          *
	 *===============================================================*/

	/**
	 * Get the piece ids of a block.
	 * @param blockIndex
	 * @return
	 */
	public final short[] getPieceIds(final int blockIndex)
	{
		return this.pieceIds[blockIndex];
	}

	/**
	 * Get the piece flags of a block.
	 * @param blockIndex
	 * @return
	 */
	public final byte[] getPieceFlags(final int blockIndex)
	{
		return this.pieceFlags[blockIndex];
	}
	
	/**
	 * Calculate sub-part position on x-axis.
	 * @param transform
	 * @param pieceIndex
	 * @return
	 */
	private int partX(final byte transform, int pieceIndex)
	{
		switch (transform)
		{
		case 2:
		case 4:
			return -this.pieceX[pieceIndex] - this.partWidth(pieceIndex);
		case 1:
		case 5:
			return -this.pieceY[pieceIndex] - this.partHeight(pieceIndex);
		case 3:
		case 7:
			return this.pieceY[pieceIndex];
		case 6:
		case 0:
		default:
			return this.pieceX[pieceIndex];
		}

	}
	
	/**
	 * Calculate sub-part position on y-axis.
	 * @param transform
	 * @param pieceIndex
	 * @return
	 */
	private int partY(final byte transform, int pieceIndex)
	{
		switch (transform)
		{
		case 1:
		case 7:
			return this.pieceX[pieceIndex];
		case 2:
		case 6:
			return -this.pieceY[pieceIndex] - this.partHeight(pieceIndex);
		case 3:
		case 5:
			return -this.pieceX[pieceIndex] - this.partWidth(pieceIndex);
		case 0:
		case 4:
		default:
			return this.pieceY[pieceIndex];
		}

	}
	
	/**
	 * Calculate minimum position on x-axis.
	 * @param groupIndex
	 * @param transform
	 * @return
	 */
	public final int minX(int groupIndex, byte transform)
	{
		int min = 0;
		short i;
		for (int j = 0; j < this.groupParts[groupIndex].length; j++)
		{
			i = this.groupParts[groupIndex][j];
			if(j == 0
					|| min > this.partX(transform, i))
			{
				min = this.partX(transform, i);
			}
		}
		return min;
	}
	
	/**
	 * Calculate minimum position on y-axis.
	 * @param groupIndex
	 * @param transform
	 * @return
	 */
	public final int minY(int groupIndex, byte transform)
	{
		int min = 0;
		short i;
		for (int j = 0; j < this.groupParts[groupIndex].length; j++)
		{
			i = this.groupParts[groupIndex][j];
			if(j == 0
					|| min > this.partY(transform, i))
			{
				min = this.partY(transform, i);
			}
		}
		return min;
	}
	
	/**
	 * Get width of composite group under the given transform.
	 * @param groupIndex
	 * @param transform output transform.
	 * @return
	 */
	public final int width(final int groupIndex, final byte transform)
	{
		if (transform == 1 || transform == 3
				|| transform == 5 || transform == 7)
		{
			return this.height(groupIndex, (byte) 0);
		}
		short min = 0, i;
		int max = 0;
		for (int j = 0; j < this.groupParts[groupIndex].length; j++)
		{
			i = this.groupParts[groupIndex][j];
			int length = this.partWidth(i);
			if(j == 0 || min > this.pieceX[i])
			{
				min = this.pieceX[i];
			}
			if(j == 0 || max < this.pieceX[i] + length)
			{
				max = this.pieceX[i] + length;
			}
		}
		return max - min;
	}
	
	/**
	 * Get height of composite group under the given transform.
	 * @param groupIndex
	 * @param transform output transform.
	 * @return
	 */
	public final int height(final int groupIndex, final byte transform)
	{
		if (transform == 1 || transform == 3
				|| transform == 5 || transform == 7)
		{
			return this.width(groupIndex, (byte) 0);
		}
		short min = 0, i;
		int max = 0;
		for (int j = 0; j < this.groupParts[groupIndex].length; j++)
		{
			i = this.groupParts[groupIndex][j];
			int length = this.partHeight(i);
			if(j == 0 || min > this.pieceY[i])
			{
				min = this.pieceY[i];
			}
			if(j == 0 || max < this.pieceY[i] + length)
			{
				max = this.pieceY[i] + length;
			}
		}
		return max - min;
	}

	/**
	 * Get sub-part width.
	 * @param j sub-part index.
	 * @return
	 */
	private int partWidth(int j)
	{
		switch (this.pieceTransform[j])
		{
		case 1:
		case 3:
		case 5:
		case 7:
			if(this.pieceIsClip[j])
			{
				return this.clipHeight[this.pieceSubIndex[j]];
			}
			return this.subPartsHeight(this.pieceSubIndex[j]);
		case 0:
		case 2:
		case 4:
		case 6:
		default:
			if(this.pieceIsClip[j])
			{
				return this.clipWidth[this.pieceSubIndex[j]];
			}
			return this.subPartsWidth(this.pieceSubIndex[j]);
		}
	}

	/**
	 * Get sub-part height.
	 * @param j sub-part index.
	 * @return
	 */
	private int partHeight(int j)
	{
		switch (this.pieceTransform[j])
		{
		case 1:
		case 3:
		case 5:
		case 7:
			if(this.pieceIsClip[j])
			{
				return this.clipWidth[this.pieceSubIndex[j]];
			}
			return this.subPartsWidth(this.pieceSubIndex[j]);
		case 0:
		case 2:
		case 4:
		case 6:
		default:
			if(this.pieceIsClip[j])
			{
				return this.clipHeight[this.pieceSubIndex[j]];
			}
			return this.subPartsHeight(this.pieceSubIndex[j]);
		}
	}
	
	private int subPartWidthOf(int j)
	{
		switch (this.subPartTransform[j])
		{
		case 1:
		case 3:
		case 5:
		case 7:
			if(this.subPartIsClip[j])
			{
				return this.clipHeight[this.subPartPiece[j]];
			}
			return this.subPartHeight[this.subPartPiece[j]];
		case 0:
		case 2:
		case 4:
		case 6:
		default:
			if(this.subPartIsClip[j])
			{
				return this.clipWidth[this.subPartPiece[j]];
			}
			return this.subPartWidth[this.subPartPiece[j]];
		}
	}
	
	private int subPartHeightOf(int j)
	{
		switch (this.subPartTransform[j])
		{
		case 1:
		case 3:
		case 5:
		case 7:
			if(this.subPartIsClip[j])
			{
				return this.clipWidth[this.subPartPiece[j]];
			}
			return this.subPartWidth[this.subPartPiece[j]];
		case 0:
		case 2:
		case 4:
		case 6:
		default:
			if(this.subPartIsClip[j])
			{
				return this.clipHeight[this.subPartPiece[j]];
			}
			return this.subPartHeight[this.subPartPiece[j]];
		}
	}
	
	/**
	 * Get minimum sub-part set position on x-axis.
	 * @param subPartIndex
	 * @return
	 */
	private int minSubPartX(final int subPartIndex)
	{
		short min = 10000, i;
		for (int j = 0; j < this.subPartLists[subPartIndex].length; j++)
		{
			i = this.subPartLists[subPartIndex][j];
			if(min > this.subPartX[i])
			{
				min = this.subPartX[i];
			}
		}
		return min;
	}
	
	/**
	 * Get minimum sub-part set position on y-axis.
	 * @param subPartIndex
	 * @return
	 */
	private int minSubPartY(final int subPartIndex)
	{
		short min = 10000, i;
		for (int j = 0; j < this.subPartLists[subPartIndex].length; j++)
		{
			i = this.subPartLists[subPartIndex][j];
			if(min > this.subPartY[i])
			{
				min = this.subPartY[i];
			}
		}
		return min;
	}
	
	/**
	 * Get width of sub-part set.
	 * @param subPartIndex index of sub-part set.
	 * @return
	 */
	private int subPartsWidth(final int subPartIndex)
	{
		short min = 10000, i;
		int max = -10000;
		for (int j = 0; j < this.subPartLists[subPartIndex].length; j++)
		{
			i = this.subPartLists[subPartIndex][j];
			int length = this.subPartWidthOf(i);
			if(min > this.subPartX[i])
			{
				min = this.subPartX[i];
			}
			if(max < this.subPartX[i] + length)
			{
				max = this.subPartX[i] + length;
			}
		}
		return max - min;
	}
	
	/**
	 * Get height of sub-part set.
	 * @param subPartIndex index of sub-part set.
	 * @return
	 */
	private int subPartsHeight(final int subPartIndex)
	{
		short min = 10000, i;
		int max = -10000;
		for (int j = 0; j < this.subPartLists[subPartIndex].length; j++)
		{
			i = this.subPartLists[subPartIndex][j];
			int length = this.subPartHeightOf(i);
			if(min > this.subPartY[i])
			{
				min = this.subPartY[i];
			}
			if(max < this.subPartY[i] + length)
			{
				max = this.subPartY[i] + length;
			}
		}
		return max - min;
	}
	
	/**
	 * Combine the transform of a piece with the transform of its sub-part.
	 * @param masterTrans
	 * @param slaveTrans
	 * @return
	 */
	private static int transformIndex(final int masterTrans, final int slaveTrans)
	{
		switch (masterTrans)
		{
		case 0:
		case 1:
		case 2:
		case 3:
			if (slaveTrans < 4)
			{
				return (slaveTrans + masterTrans) % 4;
			}
			return (slaveTrans + masterTrans) % 4 + 4;
		case 7:
		case 6:
		case 5:
		case 4:
			final int i = 8 - slaveTrans;
			final int j = masterTrans - 4;
			if (i <= 4)
			{
				return (i + j) % 4;
			}
			return (i + j) % 4 + 4;
		}
		return -1;
	}
	
	/**
	 * Calculate sub-part set position on x-axis.
	 * @param transform
	 * @param subPartIndex
	 * @param subPartBlockIndex
	 * @return
	 */
	private int subPartX(final int transform, final int subPartIndex, final int subPartBlockIndex)
	{
		switch (transform)
		{
		case 1:
		case 5:
			return this.minSubPartX(subPartIndex)
				+ (this.subPartsHeight(subPartIndex) 
				- (this.subPartY[subPartBlockIndex] 
				- this.minSubPartY(subPartIndex)) 
				- this.subPartHeightOf(subPartBlockIndex));
		case 2:
		case 4:
			return this.minSubPartX(subPartIndex) 
				+ (this.subPartsWidth(subPartIndex) 
				- (this.subPartX[subPartBlockIndex] 
				- this.minSubPartX(subPartIndex)) 
				- this.subPartWidthOf(subPartBlockIndex));
		case 3:
		case 7:
			return this.minSubPartX(subPartIndex) 
				+ (this.subPartY[subPartBlockIndex] 
				- this.minSubPartY(subPartIndex));
		case 6:
		default:
			return this.subPartX[subPartBlockIndex];
		}
	}
	
	/**
	 * Calculate sub-part set position on y-axis.
	 * @param transform
	 * @param subPartIndex
	 * @param subPartBlockIndex
	 * @return
	 */
	private int subPartY(final int transform, final int subPartIndex, final int subPartBlockIndex)
	{
		switch (transform)
		{
		case 1:
		case 7:
			return this.minSubPartY(subPartIndex) 
				+ (this.subPartX[subPartBlockIndex] 
				- this.minSubPartX(subPartIndex));
		case 3:
		case 5:
			return this.minSubPartY(subPartIndex) 
				+ (this.subPartsWidth(subPartIndex) 
				- (this.subPartX[subPartBlockIndex] 
				- this.minSubPartX(subPartIndex)) 
				- this.subPartWidthOf(subPartBlockIndex));
		case 2:
		case 6:
			return this.minSubPartY(subPartIndex) 
				+ (this.subPartsHeight(subPartIndex) 
				- (this.subPartY[subPartBlockIndex] 
				- this.minSubPartY(subPartIndex)) 
				- this.subPartHeightOf(subPartBlockIndex));
		}
		return this.subPartY[subPartBlockIndex];
	}
	
	/*==========================================================================
	 * Drawing.                                                                 *
	 *==========================================================================*/

	/**
	 * Draw the composite Group.
	 * @param g
	 * @param groupIndex Group index.
	 * @param x
	 * @param y
	 * @param transform transform types.
	 */
	public final void drawPieces(final Graphics g, final int groupIndex, int x, int y, final byte transform)
	{
		short j, k, l;
		int m, n, o;
		boolean clip;
		int trans;
		for (int i = 0; i < this.groupParts[groupIndex].length; i++)
		{
			j = this.groupParts[groupIndex][i];
			clip = this.pieceIsClip[j];
			m = x + this.partX(transform, j);
			n = y + this.partY(transform, j);
			o = SpriteSheet.transformIndex(transform, this.pieceTransform[j]);
			if(clip)
			{
				this.drawPiece(g, this.pieceSubIndex[j], m, n, o);
			}
			else
			{
				for (int h = 0; h < this.subPartLists[this.pieceSubIndex[j]].length; h++)
				{
					k = this.subPartLists[this.pieceSubIndex[j]][h];
					l = this.subPartPiece[k];
					trans = SpriteSheet.transformIndex(o, this.subPartTransform[k]);
					clip = this.subPartIsClip[k];
					if(clip)
					{
						this.drawPiece(g, l, m + this.subPartX(o, this.pieceSubIndex[j], k), n + this.subPartY(o, this.pieceSubIndex[j], k), trans);
					}
					else
					{
						// A rectangle sub-part, drawn as in drawSubPieces.
						int px = m + this.subPartX(o, this.pieceSubIndex[j], k);
						int py = n + this.subPartY(o, this.pieceSubIndex[j], k);
						int length = this.subPartWidth[l];
						int height = this.subPartHeight[l];
						if (trans == 1
								|| trans == 3
								|| trans == 5
								|| trans == 7)
						{
							length = this.subPartHeight[l];
							height = this.subPartWidth[l];
						}
						g.setColor(this.subPartColor[l]);
						g.setClip(px - 1, py - 1, length + 2, height + 2);
						if(this.subPartFill[l])
						{
							g.fillRect(px, py, length, height);
						}
						else
						{
							g.drawRect(px, py, length, height);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Draw a sub-part set inside a paint limit range.
	 * @param g
	 * @param blockIndex Index of sub-part set.
	 * @param x 
	 * @param y 
	 * @param transform transform types.
	 * @param x2 paint limit range position x.
	 * @param y2 paint limit range position y.
	 * @param w paint limit range width.
	 * @param h paint limit range height.
	 */
	public final void drawSubPieces(final Graphics g, final int blockIndex, final int x, final int y, final int transform, final int x2, final int y2, final int w, final int h)
	{
		short k, l;
		int m, n;
		boolean clip;
		int trans;
		
		for (int h2 = 0; h2 < this.subPartLists[blockIndex].length; h2++)
		{
			k = this.subPartLists[blockIndex][h2];
			l = this.subPartPiece[k];
			trans = SpriteSheet.transformIndex(transform, this.subPartTransform[k]);
			clip = this.subPartIsClip[k];
			if(clip)
			{
				this.drawRegion(g, l, x + this.subPartX(transform, blockIndex, k), y + this.subPartY(transform, blockIndex, k), trans, x2, y2, w, h);
			}
			else
			{
				m = x + this.subPartX(transform, blockIndex, k);
				n = y + this.subPartY(transform, blockIndex, k);
				g.setColor(this.subPartColor[l]);
				int length = this.subPartWidth[l];
				int height = this.subPartHeight[l];
				if (trans == 1
						|| trans == 3
						|| trans == 5
						|| trans == 7)
				{
					length = this.subPartHeight[l];
					height = this.subPartWidth[l];
				}
				int x3, y3, w3, h3;
				x3 = m - 1;
				y3 = n - 1;
				w3 = length + 2;
				h3 = height + 2;
				if (m < x2)
				{
					x3 = x2;
					w3 -= x2 - m;
				}
				if (n < y2)
				{
					y3 = y2;
					h3 -= y2 - n;
				}
				if (x3 + w3 > x2 + w)
				{
					w3 = x2 + w - x3;
				}
				if (y3 + h3 > y2 + h)
				{
					h3 = y2 + h - y3;
				}
				g.setClip(x3, y3, w3, h3);
				if(this.subPartFill[l])
				{
					g.fillRect(m, n, length, height);
				}
				else
				{
					g.drawRect(m, n, length, height);
				}
			}
		}
	}
	
	/**
	 *Draw image piece.
	 * @param g
	 * @param pieceIndex
	 * @param x
	 * @param y
	 * @param transform
	 */
	private void drawPiece(final Graphics g, final int pieceIndex, final int x, final int y, final int transform)
	{
		if (transform == 1
				|| transform == 3
				|| transform == 5
				|| transform == 7)
		{
			this.drawRegion(g, pieceIndex, x, y, transform, x, y,
					this.clipHeight[pieceIndex], this.clipWidth[pieceIndex]);
		}
		else
		{
			this.drawRegion(g, pieceIndex, x, y, transform, x, y,
					this.clipWidth[pieceIndex], this.clipHeight[pieceIndex]);
		}
	}
	
	/**
	 * Draw image with clip range.
	 * @param g
	 * @param pieceIndex
	 * @param x
	 * @param y
	 * @param transform
	 * @param x2 paint limit range position x.
	 * @param y2 paint limit range position y.
	 * @param w paint limit range width.
	 * @param h paint limit range height.
	 */
	public final void drawRegion(final Graphics g, int pieceIndex, int x, int y, int transform, final int x2, final int y2, final int w, final int h)
	{
		int trans = Sprite.TRANS_NONE;
		int width = this.clipWidth[pieceIndex], height = this.clipHeight[pieceIndex]
		           , clipX = this.clipX[pieceIndex], clipY = this.clipY[pieceIndex];
		Image image;
		if((image = this.images[this.imageIndex[pieceIndex]]) != null)
		{
			// Map the game's transform order to the MIDP transform.
			switch (transform)
			{
			case 0:
				trans = Sprite.TRANS_NONE;
				break;
			case 1:
				trans = Sprite.TRANS_ROT90;
				width = this.clipHeight[pieceIndex];
				height = this.clipWidth[pieceIndex];
				break;
			case 2:
				trans = Sprite.TRANS_ROT180;
				break;
			case 3:
				trans = Sprite.TRANS_ROT270;
				width = this.clipHeight[pieceIndex];
				height = this.clipWidth[pieceIndex];
				break;
			case 4:
				trans = Sprite.TRANS_MIRROR;
				break;
			case 5:
				trans = Sprite.TRANS_MIRROR_ROT90;
				width = this.clipHeight[pieceIndex];
				height = this.clipWidth[pieceIndex];
				break;
			case 6:
				trans = Sprite.TRANS_MIRROR_ROT180;
				break;
			case 7:
				trans = Sprite.TRANS_MIRROR_ROT270;
				width = this.clipHeight[pieceIndex];
				height = this.clipWidth[pieceIndex];
				break;
			default:
				break;
			}
			int x3, y3, w3, h3;
			x3 = x;
			y3 = y;
			w3 = width;
			h3 = height;
			if (x < x2)
			{
				x3 = x2;
				w3 -= x2 - x;
			}
			if (y < y2)
			{
				y3 = y2;
				h3 -= y2 - y;
			}
			if (x3 + w3 > x2 + w)
			{
				w3 = x2 + w - x3;
			}
			if (y3 + h3 > y2 + h)
			{
				h3 = y2 + h - y3;
			}
			g.setClip(x3, y3, w3, h3);
			if (transform == 0)
			{
				g.drawImage(image, x - clipX, y - clipY, Graphics.TOP|Graphics.LEFT);
			}
			else
			{
				try
				{
					g.drawRegion(image, this.clipX[pieceIndex], this.clipY[pieceIndex], this.clipWidth[pieceIndex], this.clipHeight[pieceIndex], trans, x, y, Graphics.TOP|Graphics.LEFT);
				}
				catch (Exception e)
				{
					System.out.println("clipX:" + this.clipX[pieceIndex]); 
					System.out.println("clipY:" + this.clipY[pieceIndex]);
					System.out.println("clipWidth:" + this.clipWidth[pieceIndex]);
					System.out.println("clipHeight:" + this.clipHeight[pieceIndex]);
					System.out.println("trans:" + trans); 
					System.out.println("imageWidth:" + image.getWidth()); 
					System.out.println("imageHeight:" + image.getHeight());
					e.printStackTrace();
				}
			}
		}
		else
		{
			System.out.println("image " + this.imageNames[this.imageIndex[pieceIndex]] + " is null");
		}
	}
	
	/**
	 * Draw the whole image with transform.
	 * @param g
	 * @param image
	 * @param x
	 * @param y
	 * @param anchor
	 * @param transform
	 */
	public final void drawImageTransformed(final Graphics g, final Image image, final int x, 
			final int y, final int anchor, final int transform)
	{
		if(transform == 0)
		{
			g.drawImage(image, x, y, anchor);
		}
		else
		{
			g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), this.transformOrder[transform]/*Map transform from game order to MIDP order.*/, x, y, anchor);
		}
	}
}
