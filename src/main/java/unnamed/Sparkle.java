/*
 * A single yellow dot on a random screen spot that drifts a fixed step on each draw and respawns
 * elsewhere when its lifetime ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Sparkle {

	private int x;
	private int y;

	private int dx;
	private int dy;

	private int spread = 2;

	private int lifetime = 20;
	private int age;

	public Sparkle(SceneData sd) {
		respawn();
	}

	private void respawn() {
		this.x = Rand.nextRandom(LoadableScreen.screenWidth, true);
		this.y = Rand.nextRandom(LoadableScreen.screenHeight, true);

		// dx is 0 to spread. When dx is 0, dy is forced to plus or minus 1 to spread, so every
		// sparkle moves; otherwise dy is 0 to spread.
		this.dx = Rand.nextRandom(this.spread + 1, true);

		if (this.dx == 0) {
			int ym = 1 + Rand.nextRandom(this.spread, true);
			this.dy = (Rand.nextRandom(2, true) == 0 ? 1 : -1) * ym;
		}
		else {
			this.dy = Rand.nextRandom(this.spread + 1, true);
		}

		// The starting age is 0 to 3 (lifetime 20 divided by 5), which staggers the respawns.
		this.age = Rand.nextRandom(this.lifetime / 5, true);
	}

	public final void draw(Graphics g) {
		g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
		g.setColor(0xf0ef18);
		g.fillRect(this.x, this.y, 1, 1);

		g.setColor(0xdfdf0d);
		g.fillRect(this.x - 1, this.y - 1, 3, 3);

		if (this.age < this.lifetime) {
			this.age++;
			this.x += this.dx;
			this.y += this.dy;
		}
		else {
			respawn();
		}
	}
}
