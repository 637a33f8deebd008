/*
 * Plays a battle animation and, on chosen animation frames, plays a hit animation on the affected
 * actors. The mode decides where the animation goes and who receives the hit: each target, the
 * anchor of the target's row, the back row, the front row, the screen middle, or a swarm of
 * randomly placed animations spawned over time. execute creates the animation or animations.
 * isDone, called repeatedly, plays the hit on trigger frames and reports completion once the
 * animation, or every swarm animation, has finished. Swarm animations are kept in a static vector
 * that is shared by all instances.
 */
package unnamed;

import java.util.Vector;

public final class AttackEffect extends BattleAction {
	
	//Animation frames at which the hit is played.
	private byte[] triggerIds;
	/**
	 * Passed to every Animation created here.
	 */
	private short range;
	
	/**
	 * Value handed to spawnPopup on each living actor that is hit at a trigger frame.
	 */
	private short hitAnim;
	
	/**
	 * Animation that isDone checks in every mode except swarm; with several targets in self mode,
	 * it holds only the last one created.
	 */
	private Animation currentTimer;
	
	//If a name reference is given, it searches for the target on the fly.
	private String targetName;
	
	//The animation appears on each target
	private static byte TYPE_SELF = 0;
	
	//The animation appears on a particular actor based on its row
	private static byte TYPE_TARGET = 1;
	
	private static byte TYPE_CASTER = 2;
	
	private static byte TYPE_ALLY_GROUP = 3;
	
	private static byte TYPE_MIDDLE = 4;
	
	//Randomly placed effects.
	private static byte TYPE_SWARM = 5;
	
	/**
	 * One of the TYPE_ constants; it selects the placement in execute and the recipients in
	 * isDone.
	 */
	private byte mode;
	
	//Only used when TYPE_SWARM.
	private short  spawnCount;
	
	/**
	 * Number of isDone calls between swarm spawns.
	 */
	private short spawnInterval;
	
	/**
	 * Counts isDone calls during the spawn phase, not spawned animations; spawning stops when it
	 * reaches spawnCount.
	 */
	private short spawnedSoFar;
	
	/**
	 * isDone calls since the last spawn, reset to 0 on each spawn.
	 */
	private short ticksSinceSpawn;
	
	/**
	 * execute in swarm mode empties this vector, which drops any animations another instance had
	 * placed in it.
	 */
	private static Vector activeTimers = new Vector();
	
	/**
	 * When set, every animation gets setStyleAlt before restart.
	 */
	private boolean reversed;
	
	/**
	 * Swarm constructor: count and timeUnits become spawnCount and spawnInterval.
	 */
	public AttackEffect(short count, short timeUnits, short range, boolean reversed, short hitAnim, byte[] triggerframes) {
		
		this.mode = TYPE_SWARM;
		
		this.spawnCount = count;
		
		this.spawnInterval = timeUnits;
		
		this.range = range;
		
		this.triggerIds = triggerframes;
		
		this.hitAnim = hitAnim;
		
		this.reversed = reversed;
	}
	
	/**
	 * Single-animation effect with a hit animation that is played on the given frames.
	 */
	public AttackEffect(short range, boolean reversed, short hitAnim, byte[] triggerframes, byte mode) {
		
		this.triggerIds = triggerframes;
		
		this.hitAnim = hitAnim;
		
		this.range = range;
		
		this.mode = mode;
		
		this.reversed = reversed;
	}
	
	/**
	 * Animation only: triggerIds stays null, so the non-swarm path of isDone plays no hit.
	 */
	public AttackEffect(short range, boolean reversed, byte mode) {
		
		this.range = range;
		
		this.mode = mode;
		
		this.reversed = reversed;
	}
	
	/**
	 * Like the animation-only form, but the target is looked up by name each time execute runs.
	 */
	public AttackEffect(String name, short range, boolean reversed, byte mode) {
		
		this.targetName = name;
		
		this.range = range;
		
		this.mode = mode;
		
		this.reversed = reversed;
	}
	
	/**
	 * Chooses the constructor from the fields that are set: a name comes first, then trigger
	 * frames (swarm or not), and otherwise the animation-only form.
	 */
	public final BattleAction copy() {
		
		if (targetName != null) {
			
			return new AttackEffect(targetName, range, reversed, mode);
		}
		
		if (triggerIds != null) {
			
			if (mode == TYPE_SWARM) {
				
				return new AttackEffect(spawnCount, spawnInterval, range, reversed, hitAnim, triggerIds);
			}
			
			return new AttackEffect(range, reversed, hitAnim, triggerIds, mode);
		}
		
		return new AttackEffect(range, reversed, mode);
	}
	
	public final void execute() {
		
		//Retrieve the target by the name at the moment of execution.
		if (targetName != null) {
			
			// Replaces singleTarget on every execute, so a copy follows whoever holds the name at
			// that moment.
			singleTarget = BattleController.getInstance().findActorByName(targetName);
		}
		
		if (mode == TYPE_SELF) {
			
			if (hasSingleTarget) {
				
				Animation timer = new Animation(range, false);
				
				timer.setX(singleTarget.getX());
				
				timer.setY(singleTarget.getY() + 1);
				
				if (reversed) {
					
					timer.setStyleAlt();
				}
				
				timer.restart();
				
				currentTimer = timer;
				
			} else {
				
				// Each qualifying target gets its own animation, but currentTimer keeps only the
				// last one, so isDone follows that one.
				for (int i = 0; i < targets.length; i++) {
					
					if (targets[i] == null) {
						
						continue;
					}
					
					//Dead targets are skipped when the owner requires living targets.
					if ((owner.isRepeatable() && targets[i].getHp() > 0) || !owner.isRepeatable()) {
					
						Animation timer = new Animation(range, false);
				
						timer.setX(targets[i].getX());
				
						timer.setY(targets[i].getY() + 1);
				
						if (reversed) {
					
							timer.setStyleAlt();
						}
				
						timer.restart();
				
						currentTimer = timer;
						
					}
				}
			}
			
		} else if (mode == TYPE_TARGET) {
			
			int x = 0;
			
			int y = 0;
			
			// The anchor depends on the row of the single target, or of targets[0] otherwise; one
			// animation covers the whole row.
			if (hasSingleTarget) {
				
				if (BattleController.getInstance().isInBackRow(singleTarget)) {
					
					x = BattleController.getInstance().getBackAnchor().getX();
					
					y = BattleController.getInstance().getBackAnchor().getY();
					
				} else {
					
					x = BattleController.getInstance().getFrontAnchor().getX();
					
					y = BattleController.getInstance().getFrontAnchor().getY();					
				}
			} else {
				
				if (BattleController.getInstance().isInBackRow(targets[0])) {
					
					x = BattleController.getInstance().getBackAnchor().getX();
					
					y = BattleController.getInstance().getBackAnchor().getY();
					
				} else {
					
					x = BattleController.getInstance().getFrontAnchor().getX();
					
					y = BattleController.getInstance().getFrontAnchor().getY();					
				}
			}
			
			Animation timer = new Animation(range, false);
			
			timer.setX(x);
			
			timer.setY(y);
			
			if (reversed) {
				
				timer.setStyleAlt();
			}
			
			timer.restart();
			
			currentTimer = timer;
			
		} else if (mode == TYPE_CASTER) {
			
			// Placed at the back-row anchor; isDone hits every living back-row actor.
			int x = BattleController.getInstance().getBackAnchor().getX();
			
			int y = BattleController.getInstance().getBackAnchor().getY();
			
			Animation timer = new Animation(range, false);
			
			timer.setX(x);
			
			timer.setY(y);
			
			if (reversed) {
				
				timer.setStyleAlt();
			}
			
			timer.restart();
			
			currentTimer = timer;
			
		} else if (mode == TYPE_ALLY_GROUP) {
			
			// Placed at the front-row anchor; isDone hits every living front-row actor.
			int x = BattleController.getInstance().getFrontAnchor().getX();
			
			int y = BattleController.getInstance().getFrontAnchor().getY();
			
			Animation timer = new Animation(range, false);
			
			timer.setX(x);
			
			timer.setY(y);
			
			if (reversed) {
				
				timer.setStyleAlt();
			}
			
			timer.restart();
			
			currentTimer = timer;
			
		} else if (mode == TYPE_MIDDLE) {
			
			// Centred horizontally on the screen, one pixel below the back anchor's height. isDone
			// plays no hit in this mode, but it still checks whether the group is a special.
			Animation timer = new Animation(range, false);
			
			int x = LoadableScreen.screenWidth/2;
			
			int y = BattleController.getInstance().getBackAnchor().getY();
			
			timer.setX(x);
			
			timer.setY(y + 1);
			
			if (reversed) {
				
				timer.setStyleAlt();
				
			}
			
			timer.restart();
			
			currentTimer = timer;
			
		} else if (mode == TYPE_SWARM) {
			
			// Restarts the swarm: clears the animations, resets both counters and places the first
			// animation at once.
			activeTimers.removeAllElements();
			
			spawnedSoFar = 0;
			
			ticksSinceSpawn = 0;
			
			addSpawnTimer();
		}
	}
	
	private void addSpawnTimer() {
		
		int pad = 80;
		
		// x is the back row's left edge plus Rand.nextRandom over the span up to the front row's
		// right edge; y is 150 plus Rand.nextRandom(80, true).
		int width = BattleController.getInstance().getFrontRowRight() - BattleController.getInstance().getBackRowLeft();
		
		int x = Rand.nextRandom(width, true) + BattleController.getInstance().getBackRowLeft();
		
		int y = Rand.nextRandom(pad, true) + 150;
		
		Animation timer = new Animation(range, false);
			
		timer.setX(x);
			
		timer.setY(y);
			
		if (reversed) {
					
			timer.setStyleAlt();
		}
				
		timer.restart();
			
		activeTimers.addElement(timer);
		
	}
	
	public final boolean isDone() {
		
		if (mode == TYPE_SWARM) {
			
			// During the spawn phase, every call counts toward spawnCount and a new animation
			// appears every spawnInterval + 1 calls: with spawnCount 6 and interval 2, calls 3 and
			// 6 spawn, which gives three animations counting the one from execute.
			if (spawnedSoFar < spawnCount) {
				
				spawnedSoFar++;
				
				if (ticksSinceSpawn < spawnInterval) {
					
					ticksSinceSpawn++;
					
				} else {
					
					addSpawnTimer();
					
					ticksSinceSpawn = 0;
				}
				
			} else if (activeTimers.isEmpty()) {
				
				// Done only after the spawn phase has ended and every swarm animation has finished
				// and been removed.
				return true;
			}
			
			for (int i = 0; i < activeTimers.size(); i++) {
				
				Animation timer = ((Animation)(activeTimers.elementAt(i)));
				
				// Finished animations are removed, and that is what eventually empties the vector.
				if (timer.isFinished()) {
					
					activeTimers.removeElement(timer);
					i--;
					
				} else if (timer.getTick() == 0) {
					
					// Trigger frames are checked only on calls where the animation's tick reads 0.
					for (int j = 0; j < triggerIds.length; j++) {
			
						//Play the hit when the animation reaches a trigger frame.
						if (timer.getFrameIndex() == triggerIds[j]) {
				
							// A dead single target falls through to the targets array; null or
							// dead entries there get nothing.
							if (hasSingleTarget && singleTarget.getHp() > 0) {
							
								singleTarget.spawnPopup(hitAnim);
								
							} else {
					 			
								for (int k = 0; k < targets.length; k++) {
					
									if (targets[k] == null || targets[k].getHp() <= 0) {
						
										continue;
									}
									
									targets[k].spawnPopup(hitAnim);
								}
							}
							
							// After each trigger the battle's end is checked, and if the battle is
							// over the screen state is set to 1.
							if (owner.getOwner().containsExtra(owner)) {
				
								BattleScene.setScreenState((byte)1);
				
							}
						}
					}
				}
			} 
			// Swarm mode never reaches the single-animation checks below.
			return false;
		}
		
		//If the timer is done, or no target got one, the effect is finished.
		if (currentTimer == null || currentTimer.isFinished()) {
			
			return true;
		}
		
		// Without trigger frames, the effect only waits for its animation to finish.
		if (triggerIds != null) {
			
			//On trigger frames, play the hit on the targets of this mode.
			if (currentTimer.getTick() == 0) {
			
				for (int i = 0; i < triggerIds.length; i++) {
			
					if (triggerIds[i] == currentTimer.getFrameIndex()) {
				
						// Self and target modes hit the skill's targets; caster and ally-group
						// modes hit the whole back or front row; middle mode hits nobody.
						if (mode == TYPE_SELF || mode == TYPE_TARGET) {
							
							if (hasSingleTarget && singleTarget.getHp() > 0) {
							
								singleTarget.spawnPopup(hitAnim);
								
							} else {
					 			
								for (int j = 0; j < targets.length; j++) {
					
									if (targets[j] == null || targets[j].getHp() <= 0) {
						
										continue;
									}
									
									targets[j].spawnPopup(hitAnim);
								}
							}
							
						} else if (mode == TYPE_CASTER) {
							
							Actor[] list = BattleController.getInstance().getBackRow();
							
							for (int j = 0; j < list.length; j++) {
								
								if (list[j] == null || list[j].getHp() <= 0) {
									
									continue;
								}
								
								list[j].spawnPopup(hitAnim);
							}
							
						} else if (mode == TYPE_ALLY_GROUP) {
							
							Actor[] list = BattleController.getInstance().getFrontRow();
							
							for (int j = 0; j < list.length; j++) {
								
								if (list[j] == null || list[j].getHp() <= 0) {
									
									continue;
								}
								
								list[j].spawnPopup(hitAnim);
							}
						}
						
						if (owner.getOwner().containsExtra(owner)) {
				
							BattleScene.setScreenState((byte)1);
				
						}
					}
				}
			}
		}
		
		return false;
	}
}
