/*
 * Holds a multi-stage battle sequence, read from a bit stream: an array of stages, each a set of
 * BattleAction objects started together, plus cost and usage requirements. update is polled
 * repeatedly. Its first call executes stage 0, and each later call moves on once every action of
 * the current stage reports done, returning true after the last stage. setOwner, bindTarget and
 * bindAll push targets into every action, while refreshAvailability and canAccept record whether
 * the group may be used and by whom. copy duplicates the actions but shares the name arrays.
 */
package unnamed;

public final class ItemGroup {

	private BattleAction[][] steps;

	/**
	 * -1 means no stage has started; advanceStep increments it before running a stage.
	 */
	private int stepIndex = -1;

	private byte type;

	private String title;

	private String description;

	private Actor owner;

	/**
	 * Percent of the owner's base MP charged per use; it is read as a signed value, so it can be
	 * negative.
	 */
	private int costPercent;

	private boolean needsStatus;

	private byte requiredStatus;

	private boolean hasDamageScale;

	private byte buffId;

	private byte damagePercent;

	private boolean hasItemRequirement;

	private byte requiredItemCount;

	private String requiredItemName;

	private boolean hasHeroRequirement;

	private String[] requiredHeroes;

	private boolean repeatable;

	private boolean available;

	private boolean accepted;

	public static ItemGroup healTemplate;

	public static ItemGroup cureTemplate;

	public Effect effect;

	public SpriteFactory targetPicker;

	private String[] labels;

	/**
	 * Every action is told that this group owns it, so both copied and freshly read groups own
	 * their own actions.
	 */
	private ItemGroup(String title, String description, BattleAction[][] steps, int type) {
		this.title = title;
		this.description = description;
		this.steps = steps;
		this.type = (byte) type;
		for (int step = 0; step < this.steps.length; step++) {
			for (int action = 0; action < this.steps[step].length; action++) {
				this.steps[step][action].setOwner(this);
			}
		}
	}

	/**
	 * After this steps is null, so update, copy and the target setters can no longer be used.
	 */
	public final void release() {
		this.effect = null;
		this.targetPicker = null;
		this.labels = null;
		this.owner = null;
		this.steps = null;
	}

	/**
	 * Actions are copied one by one and re-owned by the new group through the constructor, and
	 * effect is copied when present. requiredHeroes, labels and targetPicker are shared with the
	 * original. owner, stepIndex, available and accepted are not carried over, so the copy starts
	 * unstarted and with no owner.
	 */
	public final ItemGroup copy() {
		BattleAction[][] newSteps = new BattleAction[this.steps.length][];

		for (int i = 0; i < this.steps.length; i++) {
			newSteps[i] = new BattleAction[this.steps[i].length];

			for (int j = 0; j < this.steps[i].length; j++) {
				newSteps[i][j] = this.steps[i][j].copy();
			}
		}

		ItemGroup copiedGroup = new ItemGroup(this.title, this.description, newSteps, this.type);

		copiedGroup.costPercent = this.costPercent;

		copiedGroup.needsStatus = this.needsStatus;

		copiedGroup.requiredStatus = this.requiredStatus;

		copiedGroup.hasDamageScale = this.hasDamageScale;

		copiedGroup.buffId = this.buffId;

		copiedGroup.damagePercent = this.damagePercent;

		copiedGroup.hasItemRequirement = this.hasItemRequirement;

		copiedGroup.requiredItemCount = this.requiredItemCount;

		copiedGroup.requiredItemName = this.requiredItemName;

		copiedGroup.hasHeroRequirement = this.hasHeroRequirement;

		copiedGroup.requiredHeroes = this.requiredHeroes;

		copiedGroup.repeatable = this.repeatable;

		copiedGroup.labels = this.labels;

		if (this.effect != null) {
			copiedGroup.effect = this.effect.copy();
		}

		copiedGroup.targetPicker = this.targetPicker;

		return copiedGroup;
	}

	public final String[] getImageNames() {
		return this.labels;
	}

	public final void applyFlags(boolean isBuffGroup, boolean isRepeatable, boolean enable, int param1, int param2) {
		if (isBuffGroup) {
			this.type = 1;
		} else {
			this.type = 0;
		}

		if (isRepeatable) {
			// repeatable ends up as the opposite of the isRepeatable argument. The stage before
			// last must exist and begin with a StatModifier, or the index or cast fails.
			this.repeatable = false;
		} else {
			this.repeatable = true;
		}

		((StatModifier) this.steps[this.steps.length - 2][0]).configurePercent(isRepeatable, enable, param1, param2);
	}

	public final void applyFlagsList(boolean param1, boolean[] flags) {
		if (param1) {
			this.type = 1;
		} else {
			this.type = 0;
		}

		// This variant always sets repeatable and passes a fixed 100 along with the flags.
		this.repeatable = true;

		((StatModifier) this.steps[this.steps.length - 2][0]).configureSkills(100, flags);
	}

	public final boolean isRepeatable() {
		return this.repeatable;
	}

	public final boolean hasDamageScale() {
		return this.hasDamageScale;
	}

	public final byte getBuffId() {
		return this.buffId;
	}

	public final String getDescription() {
		return this.description;
	}

	public final Actor getOwner() {
		return this.owner;
	}

	public final String getTitle() {
		return this.title;
	}

	public final byte getType() {
		return this.type;
	}

	public final void start() {
		// Detaches this group from BattleController and charges its MP cost; the stage that called
		// it goes on, and the group becomes the current action.
		BattleController.getInstance().removeEffect(this);
		payCost();
	}

	/**
	 * The stream holds title, description, type, stage count, then for each stage an action count
	 * and its actions, then costPercent. Optional blocks follow, each led by a flag: required status;
	 * buff id and damage percent; item name then count. Then come the repeatable flag, the
	 * required hero names and finally the labels. Fields in a skipped block keep their defaults.
	 */
	public static ItemGroup read(BitReader reader) {
		String title = reader.readString();
		String description = reader.readString();
		byte type = reader.readByte();
		BattleAction[][] actions = new BattleAction[reader.readByte()][];

		for (int i = 0; i < actions.length; i++) {
			byte actionCount = reader.readByte();
			actions[i] = new BattleAction[actionCount];

			for (int j = 0; j < actions[i].length; j++) {
				actions[i][j] = BattleAction.read(reader);
			}
		}

		ItemGroup group = new ItemGroup(title, description, actions, type);

		group.costPercent = reader.readSigned12();

		if (reader.readBoolean()) {
			group.needsStatus = true;
			group.requiredStatus = reader.readByte();
		}

		if (reader.readBoolean()) {
			group.hasDamageScale = true;
			group.buffId = reader.readByte();
			group.damagePercent = reader.readByte();
		}

		if (reader.readBoolean()) {
			group.hasItemRequirement = true;
			group.requiredItemName = reader.readString();
			group.requiredItemCount = reader.readByte();
		}

		group.repeatable = reader.readBoolean();

		if (reader.readBoolean()) {
			group.hasHeroRequirement = true;
			String[] heroNames = new String[reader.readByte()];

			for (int i = 0; i < heroNames.length; i++) {
				heroNames[i] = reader.readString();
			}

			group.requiredHeroes = heroNames;
		}

		byte labelCount = reader.readByte();
		group.labels = new String[labelCount];

		for (int i = 0; i < labelCount; i++) {
			group.labels[i] = reader.readString();
		}

		return group;
	}

	private void advanceStep() {
		stepIndex++;

		// Executes every action of the new stage at once. Past the last stage the loop condition
		// stops before indexing, so nothing runs.
		for (int i = 0; stepIndex < this.steps.length && i < this.steps[this.stepIndex].length; i++) {
			this.steps[this.stepIndex][i].execute();
		}
	}

	public final boolean update() {
		// With stages of sizes 2 and 1, the first call runs both stage 0 actions and returns
		// false. Once both report done, a call runs stage 1 and returns false. Once that action is
		// done, the next call returns true, and any call made while actions are still running
		// returns false.
		if (stepIndex == -1) {
			advanceStep();
		} else {
			boolean allDone = true;

			for (int i = 0; stepIndex > -1 && i < this.steps[this.stepIndex].length; i++) {
				if (!this.steps[this.stepIndex][i].isDone()) {
					allDone = false;
				}
			}

			// The loop condition rereads stepIndex on each pass, and if it is -1 after the checks
			// the group reports itself finished.
			if (stepIndex == -1) {
				return true;
			}

			if (allDone) {
				if (stepIndex >= this.steps.length - 1) {
					// On the last stage, if the owner holds this group as an extra, the buff from
					// findBuff(0) is removed and the screen state is set before the group
					// reports itself finished.
					if (owner != null && owner.containsExtra(this)) {
						Skill buff = owner.findBuff(0);
						if (buff != null) {
							owner.removeBuff(buff);
						}

						BattleScene.setScreenState((byte) 2);
					}
					return true;
				}
				advanceStep();
			}
		}
		return false;
	}

	public final void finish() {
		stepIndex = -1;
	}

	public final void setOwner(Actor owner) {
		this.owner = owner;

		for (int i = 0; i < this.steps.length; i++) {
			for (int j = 0; j < this.steps[i].length; j++) {
				this.steps[i][j].setTarget(owner);
			}
		}
	}

	public final void bindTarget(Actor target) {
		for (int i = 0; i < this.steps.length; i++) {
			for (int j = 0; j < this.steps[i].length; j++) {
				this.steps[i][j].setSingleTarget(target);
			}
		}
	}

	public final void bindAll(Actor[] targets) {
		for (int i = 0; i < this.steps.length; i++) {
			for (int j = 0; j < this.steps[i].length; j++) {
				this.steps[i][j].setTargets(targets);
			}
		}
	}

	public final int getCost() {
		// Multiplies before dividing, so only the final result is truncated: costPercent 15 with
		// base MP 130 gives 1950 / 100 = 19. An owner must be set.
		return this.costPercent * this.owner.getBaseMp() / 100;
	}

	public final void payCost() {
		// Subtracts getCost without checking MP; the MP check happens in refreshAvailability.
		this.owner.setMp(this.owner.getMp() - this.getCost());
	}

	public final boolean isAvailable() {
		return this.available;
	}

	public final boolean isAccepted() {
		return this.accepted;
	}

	public final byte getDamagePercent() {
		return this.damagePercent;
	}

	private boolean hasRequiredItem() {
		boolean hasRequirement = false;
		Inventory inventory = Inventory.getInstance();
		LayerEntry[] stacks = inventory.getItemStacks();

		for (int index = 0; index < stacks.length; index++) {
			// Together with the continue, only a stack whose owner name matches and whose count
			// equals requiredItemCount exactly counts; a higher count is skipped.
			if (stacks[index].getOwner().getName().equals(this.requiredItemName)
					&& stacks[index].getCount() >= this.requiredItemCount) {
				if (stacks[index].getCount() != this.requiredItemCount) {
					continue;
				}
				hasRequirement = true;
				break;
			}
		}

		return hasRequirement;
	}

	public final boolean meetsItemRequirement() {
		if (this.hasItemRequirement && !hasRequiredItem()) {
			return false;
		}
		return true;
	}

	public final void refreshAvailability() {
		// Checks run in the order MP, required status, item, then required heroes, and the first
		// one that fails sets available to false. Every required name must match a front-row actor
		// with HP above 0, null slots are skipped, and an empty list leaves the group available.
		if (this.owner.getMp() < getCost()) {
			this.available = false;
		} else if (needsStatus && this.owner.findBuff(this.requiredStatus) == null) {
			this.available = false;
		} else if (hasItemRequirement && !hasRequiredItem()) {
			this.available = false;
		} else {
			if (this.hasHeroRequirement) {
				Actor[] actors = BattleController.getInstance().getFrontRow();
				boolean[] results = new boolean[this.requiredHeroes.length];

				for (int i = 0; i < this.requiredHeroes.length; i++) {
					for (int j = 0; j < actors.length; j++) {
						if (actors[j] != null && actors[j].getName().equals(this.requiredHeroes[i])
								&& actors[j].getHp() > 0) {
							results[i] = true;
						}
					}
				}

				this.available = true;

				for (int i = 0; i < results.length; i++) {
					if (!results[i]) {
						this.available = false;
						return;
					}
				}
				return;
			}
			this.available = true;
		}
	}

	public final boolean canAccept(Actor actor) {
		// && binds tighter than ||, so an actor outside the battle slots is always refused, and a
		// dead actor is refused only when repeatable is set.
		if (repeatable && actor.getHp() == 0 || !BattleController.getInstance().isInSlots(actor)) {
			this.accepted = false;
			return false;
		}
		this.accepted = true;
		return true;
	}
}
