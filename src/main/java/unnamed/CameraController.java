package unnamed;

import event.TimedEvent;

/**
 * Singleton viewport controller that translates the visible area over the
 * tile map. Supports following an NPC, a stepwise pan, and a short shake effect.
 */
public final class CameraController {
	private Settings viewport = Settings.getInstance();
	private static CameraController instance;
	private Npc target;
	private int targetX;
	private int targetY;
	private boolean following;
	private boolean shaking;
	private boolean arrived;
	private int speed;
	private TimedEvent callback;
	private int shakeBaseX;
	private int shakeBaseY;
	private int[] shakeOffsetsX;
	private int[] shakeOffsetsY;
	private int shakeStep;
	// vertical offset from the NPC's position to the point kept centered
	private int focusOffsetY;

	/**
	 * Returns the singleton {@code CameraController}.
	 *
	 * @return The shared {@code CameraController} instance.
	 */
	public static CameraController getInstance() {
		return instance;
	}

	/**
	 * Clears the arrival callback, preventing completion notification.
	 */
	public final void clearCallback() {
		this.callback = null;
	}

	/**
	 * Begins a camera shake around the current viewport position.
	 * The given {@link TimedEvent} is signaled when the shake finishes.
	 *
	 * @param callback Callback for shake completion; may be {@code null}.
	 */
	public final void shake(TimedEvent callback) {
		this.callback = callback;
		this.shaking = true;
		this.shakeBaseX = this.viewport.getViewX();
		this.shakeBaseY = this.viewport.getViewY();
		this.shakeStep = 0;
	}

	/**
	 * Locks the viewport onto an NPC, immediately centering the camera on them
	 * and enabling persistent follow mode.
	 *
	 * @param npc The NPC to follow; {@code null} is ignored silently.
	 */
	public final void follow(Npc npc) {
		if (npc != null) {
			this.target = npc;
			this.focusOffsetY = npc.getAnchorY() + npc.getHeight() / 2;
			this.following = true;
			int x = npc.getX() - this.viewport.getViewWidth() / 2;
			int y = npc.getY() + this.focusOffsetY - this.viewport.getViewHeight() / 2;
			TileLayer map = MapRenderer.getInstance().getMap();
			if (x < 0) {
				x = 0;
			} else if (x + this.viewport.getViewWidth() > map.getWidth() * map.getTileWidth()) {
				x = map.getWidth() * map.getTileWidth() - this.viewport.getViewWidth();
			}

			if (y < 0) {
				y = 0;
			} else if (y + this.viewport.getViewHeight() > map.getHeight() * map.getTileHeight()) {
				y = map.getTileHeight() * map.getHeight() - this.viewport.getViewHeight();
			}

			this.viewport.setViewX(x);
			this.viewport.setViewY(y);
		}
	}

	/**
	 * Centers the camera on an NPC at once, keeps following it and notifies
	 * the callback right away.
	 *
	 * @param callback The {@link TimedEvent} to notify; may be {@code null}.
	 * @param npc The NPC to center the camera on.
	 */
	public final void followTo(TimedEvent callback, Npc npc) {
		this.callback = callback;
		this.target = npc;
		this.focusOffsetY = npc.getAnchorY() + npc.getHeight() / 2;
		this.following = true;
		int x = npc.getX() - this.viewport.getViewWidth() / 2;
		int y = npc.getY() + this.focusOffsetY - this.viewport.getViewHeight() / 2;
		TileLayer map = MapRenderer.getInstance().getMap();
		if (x < 0) {
			x = 0;
		} else if (x + this.viewport.getViewWidth() > map.getWidth() * map.getTileWidth()) {
			x = map.getWidth() * map.getTileWidth() - this.viewport.getViewWidth();
		}

		if (y < 0) {
			y = 0;
		} else if (y + this.viewport.getViewHeight() > map.getHeight() * map.getTileHeight()) {
			y = map.getTileHeight() * map.getHeight() - this.viewport.getViewHeight();
		}

		this.viewport.setViewX(x);
		this.viewport.setViewY(y);
		this.arrived = true;
		if (callback != null) {
			callback.cleanup();
		}

	}

	/**
	 * Pans the camera to center on given pixel coordinates. The view clamps
	 * to the map edges. The callback fires when the camera arrives.
	 *
	 * @param callback The {@link TimedEvent} to notify on arrival; may be {@code null}.
	 * @param x Target world X coordinate.
	 * @param y Target world Y coordinate.
	 */
	public final void moveTo(TimedEvent callback, int x, int y) {
		this.callback = callback;
		this.targetX = x - this.viewport.getViewWidth() / 2;
		this.targetY = y - this.viewport.getViewHeight() / 2;
		TileLayer map = MapRenderer.getInstance().getMap();
		if (this.targetX < 0) {
			this.targetX = 0;
		} else if (this.targetX + this.viewport.getViewWidth() > map.getWidth() * map.getTileWidth()) {
			this.targetX = map.getWidth() * map.getTileWidth() - this.viewport.getViewWidth();
		}

		if (this.targetY < 0) {
			this.targetY = 0;
		} else if (this.targetY + this.viewport.getViewHeight() > map.getHeight() * map.getTileHeight()) {
			this.targetY = map.getTileHeight() * map.getHeight() - this.viewport.getViewHeight();
		}

		this.following = false;
		this.arrived = false;
	}

	/**
	 * Advances the shake, the follow or the pan by one tick and updates the
	 * global {@link Settings} viewport. Fires the callback when the shake ends
	 * or the camera reaches its target.
	 */
	public final void update() {
		if (this.shaking) {
			this.viewport.setViewX(this.shakeBaseX + this.shakeOffsetsX[this.shakeStep]);
			this.viewport.setViewY(this.shakeBaseY + this.shakeOffsetsY[this.shakeStep]);
			if (this.viewport.getViewX() == this.shakeBaseX + this.shakeOffsetsX[this.shakeStep] && this.viewport.getViewY() == this.shakeBaseY + this.shakeOffsetsY[this.shakeStep]) {
				if (this.shakeStep < this.shakeOffsetsX.length - 1) {
					++this.shakeStep;
				} else {
					this.shaking = false;
					if (this.callback != null) {
						this.callback.cleanup();
					}
				}

			}
		} else if (this.following) {
			int x = this.target.getX() - this.viewport.getViewWidth() / 2;
			int y = this.target.getY() + this.focusOffsetY - this.viewport.getViewHeight() / 2;
			TileLayer map = MapRenderer.getInstance().getMap();
			if (x < 0) {
				x = 0;
			} else if (x + this.viewport.getViewWidth() > map.getWidth() * map.getTileWidth()) {
				x = map.getWidth() * map.getTileWidth() - this.viewport.getViewWidth();
			}

			if (y < 0) {
				y = 0;
			} else if (y + this.viewport.getViewHeight() > map.getHeight() * map.getTileHeight()) {
				y = map.getTileHeight() * map.getHeight() - this.viewport.getViewHeight();
			}

			this.viewport.setViewX(x);
			this.viewport.setViewY(y);
			if (!this.arrived) {
				this.arrived = true;
				if (this.callback != null) {
					this.callback.cleanup();
				}
			}

		} else {
			if (this.viewport.getViewX() < this.targetX) {
				if (this.viewport.getViewX() <= this.targetX - this.speed) {
					this.viewport.setViewX(this.viewport.getViewX() + this.speed);
				} else {
					this.viewport.setViewX(this.targetX);
				}
			} else if (this.viewport.getViewX() > this.targetX) {
				if (this.viewport.getViewX() >= this.targetX + this.speed) {
					this.viewport.setViewX(this.viewport.getViewX() - this.speed);
				} else {
					this.viewport.setViewX(this.targetX);
				}
			}

			if (this.viewport.getViewY() < this.targetY) {
				if (this.viewport.getViewY() <= this.targetY - this.speed) {
					this.viewport.setViewY(this.viewport.getViewY() + this.speed);
				} else {
					this.viewport.setViewY(this.targetY);
				}
			} else if (this.viewport.getViewY() > this.targetY) {
				if (this.viewport.getViewY() >= this.targetY + this.speed) {
					this.viewport.setViewY(this.viewport.getViewY() - this.speed);
				} else {
					this.viewport.setViewY(this.targetY);
				}
			}

			if (!this.arrived && this.viewport.getViewX() == this.targetX && this.viewport.getViewY() == this.targetY) {
				this.arrived = true;
				if (this.callback != null) {
					this.callback.cleanup();
				}
			}

		}
	}

	static {
		instance = new CameraController();
	}

	public CameraController() {
		this.arrived = true;
		this.speed = 4;
		this.shakeOffsetsX = new int[]{-2, 7, -5, 4, 0};
		this.shakeOffsetsY = new int[]{-5, 6, 7, -3, 0};
	}
}
