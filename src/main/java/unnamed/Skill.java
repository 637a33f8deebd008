/*
 * Skill is the base for battle skills. Each skill loops a frame animation from SpriteSheet data
 * and keeps a charge counter capped by a per-type limit. The static tables are indexed by type and
 * must be filled before any skill is constructed. create maps types 0 to 10 to the concrete
 * subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Skill {

	protected Actor owner;

	private short[] frames;
	private byte[] frameDurations;
	private int frameTick;
	private int frameIndex;

	protected int charge;

	private byte type;
	
	/**
	 * All three tables hold 11 entries, one per type handled by create.
	 */
	public static short[] resourceIds = new short[11];
	public static short[] chargeLimits = new short[11];
	public static boolean[] readyFlags = new boolean[11];

	public Skill(byte type, Actor owner) {
		this.frames = SpriteSheet.getInstance().getPieceIds(resourceIds[type]);
		this.frameDurations = SpriteSheet.getInstance().getPieceFlags(resourceIds[type]);

		this.frameTick = 0;
		this.frameIndex = 0;

		this.charge = 0;
		this.owner = owner;
		this.type = type;
	}

	/**
	 * Each frame is drawn its duration plus one times: with a duration of 2, frameTick goes 0, 1,
	 * 2 over three draws, then the index advances and wraps at the frame count.
	 */
	public final void draw(Graphics g, int x, int y) {
		SpriteSheet.getInstance().drawPieces(g, frames[frameIndex], x, y, (byte) 0);
	
		if (frameTick < frameDurations[frameIndex]) {
				frameTick++;
		}
		else {
			this.frameTick = 0;
			this.frameIndex = ++this.frameIndex % this.frames.length;
		}
	}

	public final byte getType() {
		return this.type;
	}

	public void begin() {
	}

	public void update() {
	}

	public void end() {
	}

	public final void resetCharge() {
		this.charge = 0;
	}

	public void tickCharge() {
		// Stops at the type's limit. isFullyCharged tests for equality, so a value set above the
		// limit through setCharge reads as not fully charged.
		if (this.charge < Skill.chargeLimits[type]) {
			this.charge++;
		}
	}

	public final int getCharge() {
		return this.charge;
	}

	public final void setCharge(int charge) {
		this.charge = charge;
	}

	public boolean isFullyCharged() {
		if (this.charge == Skill.chargeLimits[type]) {
			return true;
		}

		return false;
	}

	public static Skill create(int type, Actor owner) {
		switch (type) {
			case 0: return new Buff(owner);
			case 1: return new AutoHealer(owner);
			case 2: return new StatBoost(owner);
			case 3: return new StatBoostEffect(owner);
			case 4: return new MoraleEffect(owner);
			case 5: return new Regen(owner);
			case 6: return new RecoverAction(owner);
			case 7: return new StatDebuff(owner);
			case 8: return new RegenEffect(owner);
			case 9: return new Poison(owner);
			case 10: return new StateTask(owner);
		}

		// Types outside 0 to 10 produce null.
		return null;
	}
}
