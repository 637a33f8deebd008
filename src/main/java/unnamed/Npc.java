/*
 * Npc is a map character assembled from a UnitType's copied parts: an idle part, a normal-speed
 * walking part and a fast walking part. It keeps a tile position and derives its pixel position
 * from the map's tile size. Movement requests go through a MoveOrder, which switches the drawn
 * part and moves it. updateFollow lets an NPC trail another NPC one step behind, and listeners are
 * notified with this NPC as the event source.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Npc extends Sprite {

	/**
	 * Copies taken from the template, each bound back to this NPC in the constructor.
	 */
	private SpriteAnimation[] parts;
	byte direction;

	private AdjacentAttack idleSprite;
	private WalkingMover normalState;
	private WalkingMover alternateState;
	/**
	 * The walking part used for new moves; pause and resume swap it between the fast and the
	 * normal part.
	 */
	private WalkingMover currentState;
	/**
	 * The part currently drawn and measured by getWidth, getHeight and the anchor getters; it must
	 * be non-null before these are called.
	 */
	SpriteAnimation currentDrawable;

	private int tileX;
	private int tileY;
	/**
	 * The followed NPC's tile as seen on the previous updateFollow call; this NPC steps toward
	 * that tile.
	 */
	private int prevTargetX;
	private int prevTargetY;
	private int spawnX;
	private int spawnY;

	private Npc followTarget;
	private Npc chainNext;
	private MoveOrder mover;

	private ScheduledAction[] animations;
	private int animationIndex;

	private Vector listeners = new Vector();

	/**
	 * Drops every reference, including the mover and the current drawable, so placing, moving,
	 * drawing or updating the NPC afterwards fails until it is rebuilt.
	 */
	public final void reset() {
		listeners.removeAllElements();
		if(parts != null) {
			for(int i = 0; i < parts.length; i++) {
				parts[i] = null;
			}
		}
		idleSprite = null;
		normalState = null;
		currentState = null;
		alternateState = null;
		currentDrawable = null;
		followTarget = null;
		chainNext = null;
		mover = null;
		if(animations != null) {
			for(int i = 0; i < animations.length; i++) {
				if(animations[i] != null) {
					animations[i].clear();
				}
				animations[i] = null;
			}
		}
	}
	
	public Npc(UnitType graphicsTemplate) {
		this.parts = graphicsTemplate.copyMembers();
		for(int i = 0; i < this.parts.length; ++i) {
			(this.parts[i]).setActor( this);
		}

		// An index of -1 means the template has no such part. The casts require the part at the
		// idle index to be an AdjacentAttack and the walking parts to be WalkingMovers.
		if (graphicsTemplate.getIdleIndex() != -1) {
		    this.idleSprite = (AdjacentAttack) this.parts[graphicsTemplate.getIdleIndex()];
        }

	    if (graphicsTemplate.getNormalIndex() != -1) {
            this.normalState = (WalkingMover) this.parts[graphicsTemplate.getNormalIndex()];
            this.normalState.setNormalSpeed();
	    }

	    if (graphicsTemplate.getAlternateIndex() != -1) {
            this.alternateState = (WalkingMover) this.parts[graphicsTemplate.getAlternateIndex()];
            this.alternateState.setFastSpeed();
	    }

		// Without an idle part, currentDrawable stays null until a placement or move sets one.
		this.currentDrawable = this.idleSprite;
		this.currentState = this.normalState;
		this.mover = new MoveOrder(this);
	}

	/**
	 * Saves only the tile position, as shorts, and the direction. loadState reads them back in the
	 * same order but does not recompute the pixel x and y.
	 */
	public final void saveState(DataOutputStream out) throws IOException {
		out.writeShort(this.tileX);
		out.writeShort(this.tileY);
		out.writeByte(this.direction);
	}

	public final void loadState(DataInputStream in) throws IOException {
		this.tileX = in.readShort();
		this.tileY = in.readShort();
		this.direction = in.readByte();
		System.out.println("npc load " + tileX + "," + tileY);
	}

	public final void addListener(EventListener el) {
		this.listeners.addElement(el);
	}

	public final void removeListener(EventListener el) {
		this.listeners.removeElement(el);
	}

	public final void notifyListeners() {
		// The size is read once, so a listener added during notification is not called in this
		// pass.
		int size = this.listeners.size();

		for (int i = 0; i < size; i++) {
			((EventListener) this.listeners.elementAt(i)).onEvent(this);
		}
	}

	/**
	 * Sets both the current tile and the spawn tile, then derives the pixel position from the tile
	 * and clears any pending move target.
	 */
	public final void placeAt(short tileX, short tileY, SpriteAnimation state, byte direction) {
		this.tileX = tileX;
		this.tileY = tileY;

		this.spawnX = tileX;
		this.spawnY = tileY;

		this.direction = direction;

		this.currentDrawable = state;

		this.x = getScreenX();
		this.y = getScreenY();

		this.mover.resetTarget();
	}

	public final void placeAtTile(int tileX, int tileY, byte direction) {
		this.tileX = tileX;
		this.tileY = tileY;

		this.spawnX = tileX;
		this.spawnY = tileY;

		this.direction = direction;

		// Same as placeAt, but always shows the idle part.
		this.currentDrawable = this.idleSprite;

		this.x = getScreenX();
		this.y = getScreenY();

		this.mover.resetTarget();
	}

	public final ScheduledAction[] getAnimations() {
		return this.animations;
	}

	public final void setAnimations(ScheduledAction[] animations) {
		this.animations = animations;
	}

	public final void setAnimationIndex(int animation) {
		this.animationIndex = animation;
	}

	public final int getAnimationIndex() {
		return this.animationIndex;
	}

	public final ScheduledAction getCurrentAnimation() {
		// animationIndex is not range-checked against the array.
		if (this.animations != null && this.animations.length > 0) {
			return this.animations[this.animationIndex];
		}

		return null;
	}

	public final SpriteAnimation getPart(int index) {
		return this.parts[index];
	}

	public final Npc getFollowTarget() {
		return this.followTarget;
	}

	public final void setPrevious(Npc followTarget) {
		this.followTarget = followTarget;
	}

	public final Npc getNext() {
		return this.chainNext;
	}

	public final void setNext(Npc chainNext) {
		this.chainNext = chainNext;
	}

	public final int getTileX() {
		return this.tileX;
	}

	public final void setTileX(int tileX) {
		this.tileX = tileX;
	}

	public final int getTileY() {
		return this.tileY;
	}

	public final void setTileY(int tileY) {
		this.tileY = tileY;
	}

	public final byte getDirection() {
		return this.direction;
	}

	public final void setDirection(byte direction) {
		this.direction = direction;
	}

	public final int getSpawnX() {
		return this.spawnX;
	}

	public final int getSpawnY() {
		return this.spawnY;
	}

	/**
	 * Tile centre: with a tile width of 32, mid is 8 and tile 3 maps to 3*16 + 8 = 56, so one NPC
	 * tile spans half a map tile.
	 */
	public final int getScreenX() {
		int midTileX = (MapRenderer.getInstance().getMap().getTileWidth() / 4);
		return this.tileX * midTileX * 2 + midTileX;
	}

	public final int getScreenY() {
		int midTileY = (MapRenderer.getInstance().getMap().getTileHeight() / 4);
		return this.tileY * midTileY * 2 + midTileY;
	}

	public final void pause() {
		this.currentState = this.alternateState;
	}

	public final void resume() {
		this.currentState = this.normalState;
	}

	public final void update() {
		this.currentDrawable.advance();
	}

	public final void moveInDirection(byte direction) {
		// A new move is issued only when the NPC is not already walking with the current state in
		// that direction, so repeated calls do not restart the walk.
		if (this.currentDrawable != this.currentState || this.direction != direction) {
			this.mover.setState(this.currentState, direction);
		}
	}

	public final boolean canStep(byte direction) {
		return this.currentState.canStep(direction);
	}

	public final void moveTo(int screenX, int screenY, SpriteAnimation state, byte direction) {
		this.mover.moveTo(this.currentState, screenX, screenY, state, direction);
	}

	public final void moveToWithState(int screenX, int screenY, SpriteAnimation state, byte direction, SpriteAnimation movementState) {
		this.mover.moveTo(movementState, screenX, screenY, state, direction);
	}

	public final void attachAnimation(SpriteAnimation state) {
		this.mover.attach(state);
	}

	public final int getWidth() {
		return this.currentDrawable.getFrameWidth();
	}

	public final int getHeight() {
		return this.currentDrawable.getFrameHeight();
	}

	public final int getAnchorX() {
		return this.currentDrawable.getFrameLeft();
	}

	public final int getAnchorY() {
		return this.currentDrawable.getFrameTop();
	}

	public final void draw(Graphics g, int x, int y) {
		this.currentDrawable.draw(g, x, y);
	}

	/**
	 * When the followed NPC is more than one tile away by Manhattan distance, this NPC steps
	 * toward the tile the target held on the previous call. The x difference is checked before the
	 * y difference: own (5,2) against a previous target of (4,2) picks 0, and the same tile picks
	 * nothing. At a distance of 1 or less the NPC goes idle. Returns true while the mover is still
	 * moving, after advancing it one step.
	 */
	public final boolean updateFollow() {
		if (this.followTarget != null) {
			int dist = Math.abs(this.followTarget.tileX - this.tileX) + Math.abs(this.followTarget.tileY - this.tileY);

			if (dist > 1) {
				int direction = -1;

				if (this.tileX > this.prevTargetX) {
					direction = 0;
				}
				else if (this.tileX < this.prevTargetX) {
					direction = 1;
				}
				else if (this.tileY > this.prevTargetY) {
					direction = 2;
				}
				else if (this.tileY < this.prevTargetY) {
					direction = 3;
				}

				if (direction != -1) {
					moveInDirection((byte) direction);
				}
			}
			else {
				startIdle();
			}

			// Updated after the decision, so the next call steps toward where the target is now.
			this.prevTargetX = this.followTarget.tileX;
			this.prevTargetY = this.followTarget.tileY;
		}

		if (MoveOrder.isMoving(this.mover)) {
			this.mover.advance();
			return true;
		}
		
		return false;
	}

	public final void startIdle() {
		this.mover.attach(this.idleSprite);
	}

	public final boolean isIdle() {
		// Any AdjacentAttack part counts as idle, not only the template's idle part.
		return this.currentDrawable instanceof AdjacentAttack;
	}
}
