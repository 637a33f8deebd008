/*
 * A grid of tile ids in several stacked layers, with per-id image, clip flag and transform. draw
 * renders one cell by drawing every layer's tile in array order, so later layers appear on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TileLayer {

	private int width;
	private int height;

	/**
	 * Indexed as [layer][row][col]; -1 marks an empty cell.
	 */
	private byte[][][] tileMap;
	private short[] tileImages;
	private boolean[] tileIsClip;
	private byte[] tileTransforms;

	private int tileWidth;
	private int tileHeight;

	TileLayer(int tileWidth, int tileHeight, int width, int height, boolean[] tileIsClip, byte[] tileTransforms, short[] tileImages, byte[][][] tileMap) {
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;

		this.width = width;
		this.height = height;

		this.tileMap = tileMap;
		this.tileImages = tileImages;
		this.tileIsClip = tileIsClip;
		this.tileTransforms = tileTransforms;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getTileWidth() {
		return this.tileWidth;
	}

	public final int getTileHeight() {
		return this.tileHeight;
	}

	public final void draw(Graphics g, int cornerX, int cornerY, int col, int row) {
		byte tileID;
		SpriteSheet cache = SpriteSheet.getInstance();

		for(int j = 0; j < this.tileMap.length; ++j) {
			// Ids are bytes, so only 0 to 127 can index the per-tile arrays.
			if ((tileID = this.tileMap[j][row][col]) != -1) {
				// Clip tiles use drawRegion and others use drawSubPieces; both limit drawing to
				// this cell's rectangle.
				if(this.tileIsClip[tileID]) {
					cache.drawRegion(g, this.tileImages[tileID], cornerX, cornerY, this.tileTransforms[tileID],
						cornerX, cornerY, this.tileWidth, this.tileHeight);
				}
				else {
					cache.drawSubPieces(g, this.tileImages[tileID], cornerX, cornerY, this.tileTransforms[tileID],
						cornerX, cornerY, this.tileWidth, this.tileHeight);
				}
			}
		}
	}

}
