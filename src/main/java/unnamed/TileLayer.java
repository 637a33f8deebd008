package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TileLayer {

	private int width;
	private int height;

	private byte[][][] tileMap;
	private short[] tileImages;
	private boolean[] tileSolid;
	private byte[] tileOffsets;

	private int x;
	private int y;

	TileLayer(int x, int y, int width, int height, boolean[] tileSolid, byte[] tileOffsets, short[] tileImages, byte[][][] tileMap) {
		this.x = x;
		this.y = y;

		this.width = width;
		this.height = height;

		this.tileMap = tileMap;
		this.tileImages = tileImages;
		this.tileSolid = tileSolid;
		this.tileOffsets = tileOffsets;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}

	public final void draw(Graphics g, int cornerX, int cornerY, int col, int row) {
		byte tileID;
		SpriteSheet cache = SpriteSheet.getInstance();

		for(int j = 0; j < this.tileMap.length; ++j) {
			if ((tileID = this.tileMap[j][row][col]) != -1) {
				if(this.tileSolid[tileID]) {
					cache.drawRegion(g, this.tileImages[tileID], cornerX, cornerY, this.tileOffsets[tileID],
						cornerX, cornerY, this.x, this.y);
				}
				else {
					cache.drawSubPieces(g, this.tileImages[tileID], cornerX, cornerY, this.tileOffsets[tileID],
						cornerX, cornerY, this.x, this.y);
				}
			}
		}
	}

}
