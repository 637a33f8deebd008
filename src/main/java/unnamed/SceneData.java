/*
 * Holds one map's scene: load() reads the map binary and then a script binary whose sections are
 * read in a fixed order, building events, map objects, regions, teleports and generated units,
 * queuing sprite images and starting music. Progress survives leaving the map because unload()
 * copies region action indices and unit animation indices into regionStates and unitStates before
 * dropping the live objects. save() and load(DataInputStream) serialise those values, and the next
 * script load reapplies them. onEnter() then starts each object's current behaviour and either
 * runs the step event chosen by currentIndex or shows the title and saves. findRegion and
 * findTeleport report which zone or teleport an actor stands on.
 */
package unnamed;

import garredor.GarreDorMidlet;
import garredor.GameCanvas;
import garredor.HitBox;

import event.ActionGroup;
import event.BranchEvent;
import event.DeferredCall;
import event.GameEvent;
import event.GroupEvent;
import event.ModeEvent;
import event.NPCEvent;
import event.NpcScheduleEvent;
import event.PurchaseEvent;
import event.RandomEvent;
import event.TaskEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 场景数据类 - 管理游戏场景的所有数据和状态
 * 包括地图信息、NPC、事件、触发器等
 */
public final class SceneData {
	/**
	 * Passed to MapRenderer.load by both load() and preload(); the static block sets it to true.
	 */
	private static boolean clipToView;
	private ScheduledAction[] mapObjects; // 地图对象
	private Npc[] mapUnits; // 地图单元
	private Npc[] tempUnits; // 临时单元
	private MapZone[] regions; // 触发区域
	private CellHighlight[] teleports; // 传送门
	private GameEvent[] stepEvents; // 步骤事件
	private GameEvent[] events; // 场景事件表
	/**
	 * Selects which entry of stepEvents onEnter runs; it is saved and restored as one byte.
	 */
	private int currentIndex; // 当前事件索引
	private String mapName; // 地图名称
	private String[] imagePaths; // 图片路径数组
	private String title; // 场景标题
	/**
	 * Region action indices kept while no live regions exist; loadRegions sizes it and unload
	 * fills it.
	 */
	private int[] regionStates; // 触发区域状态
	/**
	 * Unit animation indices kept while mapUnits is null; each entry is 0 or 1, matching the two
	 * actions loadNpcs gives every unit.
	 */
	private int[] unitStates; // 地图单元状态
	/**
	 * Pending (region index, action index) pairs stored as HitBox x and y, used only while neither
	 * regions nor regionStates exists; loadRegions replays them the first time it builds
	 * regionStates.
	 */
	private Vector stateEntries;
	private boolean mapEffectOn;
	/**
	 * 0 draws Sparkle particles and 1 tiles the night image; other values draw nothing.
	 */
	private byte mapEffectType;
	private Sparkle[] particles;
	private Image nightImage;
	/**
	 * Number of night-image tiles needed across and down to cover the screen, rounded up.
	 */
	private int effectCols;
	private int effectRows;
	private byte mapType;
	private static String infoText;
	private static String[] yesNoOptions;
	private static String payFailText;
	private static String paySuccessText;
	private String chestLabel;
	/**
	 * Passed unchanged to each PurchaseEvent that loadNpcs builds.
	 */
	private int dialogFlagA;
	private int dialogFlagB;
	private int dialogFlagC;

	public SceneData(final String mapName) {
		this.stateEntries = new Vector(5, 5);
		this.mapEffectOn = true;
		this.chestLabel = "永久开启所有宝箱";
		this.dialogFlagA = 2;
		this.dialogFlagB = 1;
		this.dialogFlagC = 2;
		this.mapName = mapName;
	}

	/**
	 * Writes currentIndex, then a flag: false is followed by the pending stateEntries as x,y byte
	 * pairs, true by one byte per region; then a flag and one byte per unit. Live objects take
	 * precedence over the cached arrays. Every value goes through writeByte, so only values in
	 * -128..127 read back unchanged.
	 */
	public final void save(final DataOutputStream out) throws IOException {
		out.writeByte(this.currentIndex);
		// No live regions and no cached states exist, so only the pending entries can be saved.
		if (this.regions == null && this.regionStates == null) {
			out.writeBoolean(false);
			out.writeByte(this.stateEntries.size());
			for (int i = 0; i < this.stateEntries.size(); ++i) {
				final HitBox point = (HitBox) this.stateEntries.elementAt(i);
				out.writeByte(point.getX());
				out.writeByte(point.getY());
			}
		} else {
			out.writeBoolean(true);
			if (this.regions != null) {
				out.writeByte(this.regions.length);
				for (int i = 0; i < this.regions.length; ++i) {
					out.writeByte(this.regions[i].getActionIndex());
				}
			} else {
				out.writeByte(this.regionStates.length);
				for (int i = 0; i < this.regionStates.length; ++i) {
					out.writeByte(this.regionStates[i]);
				}
			}
		}
		if (this.mapUnits != null) {
			out.writeBoolean(true);
			out.writeByte(this.mapUnits.length);
			for (int i = 0; i < this.mapUnits.length; ++i) {
				out.writeByte(this.mapUnits[i].getAnimationIndex());
			}
		} else if (this.unitStates != null) {
			out.writeBoolean(true);
			out.writeByte(this.unitStates.length);
			for (int i = 0; i < this.unitStates.length; ++i) {
				out.writeByte(this.unitStates[i]);
			}
		} else {
			out.writeBoolean(false);
		}
	}

	/**
	 * Mirrors save(): a true flag replaces regionStates, while a false flag appends its pairs to
	 * stateEntries without clearing earlier ones.
	 */
	public final void load(final DataInputStream in) throws IOException {
		this.currentIndex = in.readByte();
		if (in.readBoolean()) {
			this.regionStates = new int[in.readByte()];
			for (int i = 0; i < this.regionStates.length; ++i) {
				this.regionStates[i] = in.readByte();
			}
		} else {
			for (int len = in.readByte(), i = 0; i < len; ++i) {
				final byte x = in.readByte();
				final byte y = in.readByte();
				this.stateEntries.addElement(new HitBox(x, y));
			}
		}
		// When the flag is false, unitStates keeps whatever value it already had.
		if (in.readBoolean()) {
			this.unitStates = new int[in.readByte()];
			for (int i = 0; i < this.unitStates.length; ++i) {
				this.unitStates[i] = in.readByte();
			}
		}
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getName() {
		return this.mapName;
	}

	public final void setCurrentIndex(final int index) {
		this.currentIndex = index;
	}

	/**
	 * Routes a region's action index to whichever store exists: the live region, the cached array,
	 * or a pending pair that loadRegions replays. A cached array shorter than the index is grown
	 * to index + 1 with zeros in between; e.g. length 3 and index 5 give length 6 with slots 3 and
	 * 4 zero.
	 */
	public final void setStateValue(final int index, final int state) {
		if (this.regions != null) {
			this.regions[index].setActionIndex(state);
		} else if (this.regionStates != null) {
			if (index >= this.regionStates.length) {
				System.out.println(new StringBuffer().append("场景").append(this.mapName)
						.append("存档数据与当前数据不匹配").toString());
				final int[] newArray = new int[index + 1];
				for (int i = 0; i < this.regionStates.length; ++i) {
					newArray[i] = this.regionStates[i];
				}
				this.regionStates = newArray;
			}
			this.regionStates[index] = state;
		} else {
			this.stateEntries.addElement(new HitBox(index, state));
		}
	}

	/**
	 * Read first from the script because every later section refers to events by their position in
	 * this array. The array is allocated only when null, which unload() ensures before each fresh
	 * load.
	 */
	private void loadEvents(final BitReader r) {
		final short count = r.readSigned12();
		if (this.events == null) {
			this.events = new GameEvent[count];
		}
		for (int i = 0; i < count; ++i) {
			this.events[i] = null;
			this.events[i] = GameEvent.read(r);
		}
	}

	private GameEvent getEvent(final int index) {
		// -1 is the script's marker for no event.
		if (index == -1) {
			return null;
		}
		return this.events[index];
	}

	private void loadEventRefs(final BitReader r) {
		final byte count = r.readByte();
		if (this.stepEvents == null) {
			this.stepEvents = new GameEvent[count];
		}
		// The index is read even when the slot is already filled, so the reader stays aligned with
		// the following data.
		for (int i = 0; i < count; ++i) {
			final short index = r.readSigned12();
			if (this.stepEvents[i] == null) {
				this.stepEvents[i] = this.getEvent(index);
			}
		}
	}

	private void loadRegions(final BitReader r) {
		final byte count = r.readByte();
		if (this.regions == null) {
			this.regions = new MapZone[count];
		}
		// All fields of a region are read even when its slot is filled, keeping the script
		// position aligned.
		for (int i = 0; i < count; ++i) {
			final short sx = r.readSigned12();
			final short sy = r.readSigned12();
			final short width = r.readSigned12();
			final short height = r.readSigned12();
			final GameEvent[] actions = new GameEvent[r.readByte()];
			for (int j = 0; j < actions.length; ++j) {
				actions[j] = this.getEvent(r.readSigned12());
			}
			if (this.regions[i] == null) {
				this.regions[i] = new MapZone(sx, sy, width, height, actions);
			}
		}
		// On the first build, pending stateEntries are replayed onto the live regions;
		// regionStates itself stays zero until unload copies the live values back.
		if (this.regionStates == null) {
			this.regionStates = new int[count];
			for (int i = 0; i < this.stateEntries.size(); ++i) {
				final HitBox point = (HitBox) this.stateEntries.elementAt(i);
				this.regions[point.getX()].setActionIndex(point.getY());
			}
		} else {
			// A saved array shorter than the script's region count is padded with zeros; e.g. 3
			// saved and 5 read give length 5, and regions 3 and 4 get action index 0.
			if (count > this.regionStates.length) {
				System.out.println(new StringBuffer().append("场景").append(this.mapName)
						.append("存档数据与当前数据不匹配").toString());
				final int[] newArray = new int[count];
				for (int i = 0; i < this.regionStates.length; ++i) {
					newArray[i] = this.regionStates[i];
				}
				this.regionStates = newArray;
			}
			for (int i = 0; i < count; ++i) {
				this.regions[i].setActionIndex(this.regionStates[i]);
			}
		}
	}

	/**
	 * Each object's actor comes from GameData2.getOrCreateObject by id; talkRange is read only
	 * when talks is set and otherwise defaults to 1.
	 */
	private void loadMapObjects(final BitReader r) {
		final short count = r.readSigned12();
		if (this.mapObjects == null) {
			this.mapObjects = new ScheduledAction[count];
		}
		for (int i = 0; i < count; ++i) {
			final short unitId = r.readSigned12();
			final byte animIndex = r.readByte();
			final short tileX = r.readSigned12();
			final short tileY = r.readSigned12();
			final byte attackIndex = r.readByte();
			final byte facing = r.readByte();
			final boolean wanders = r.readBoolean();
			final boolean talks = r.readBoolean();
			byte talkRange = 1;
			if (talks) {
				talkRange = r.readByte();
			}
			final short eventIndex = r.readSigned12();
			final Npc actor = GameData2.getInstance().getOrCreateObject(unitId);
			final AdjacentAttack attack = (AdjacentAttack) actor.getPart((int) attackIndex);
			if (this.mapObjects[i] == null) {
				if (talks) {
					this.mapObjects[i] = new ScheduledAction(actor, tileX, tileY, attack, facing, wanders,
							talkRange, this.getEvent(eventIndex), (byte) 0);
				} else {
					this.mapObjects[i] = new ScheduledAction(actor, tileX, tileY, attack, facing, wanders,
							this.getEvent(eventIndex), (byte) 0);
				}
				// Storing the action in the actor's animation table is what lets onEnter compare
				// it with getCurrentAnimation.
				actor.getAnimations()[animIndex] = this.mapObjects[i];
			}
		}
	}

	/**
	 * Active teleports are handed to the renderer on every load, also when the slot was already
	 * filled.
	 */
	private void loadTeleports(final BitReader r) {
		final byte count = r.readByte();
		if (this.teleports == null) {
			this.teleports = new CellHighlight[count];
		}
		for (int i = 0; i < count; ++i) {
			final short gx = r.readSigned12();
			final short gy = r.readSigned12();
			final short destX = r.readSigned12();
			final short destY = r.readSigned12();
			final String targetMap = r.readString();
			final byte facing = r.readByte();
			final boolean active = r.readBoolean();
			if (this.teleports[i] == null) {
				this.teleports[i] = new CellHighlight(gx, gy, destX, destY, targetMap, facing, active);
			}
			if (this.teleports[i].isActive()) {
				MapRenderer.getInstance().addSprite(this.teleports[i]);
			}
		}
	}

	private void loadImagePaths(final BitReader r) {
		final byte count = r.readByte();
		this.imagePaths = new String[count];
		for (int i = 0; i < count; ++i) {
			this.imagePaths[i] = r.readString();
		}
	}

	/**
	 * Appends newCount generated objects to mapObjects, so it must run after loadMapObjects has
	 * built that array; e.g. 6 objects plus 3 read give an array of 9 with the first 6 copied.
	 */
	private void loadTriggerObjects(final BitReader r) {
		if (r.readBoolean()) {
			final GameData2 db = GameData2.getInstance();
			final UnitType def = db.getUnitType(r.readByte());
			final RandomEvent randomEvent = (RandomEvent) GameEvent.read(r);
			final ModeEvent done = new ModeEvent((byte) 0);
			final ModeEvent next = new ModeEvent((byte) 1);
			final byte newCount = r.readByte();
			final ScheduledAction[] newObjects = new ScheduledAction[this.mapObjects.length
					+ newCount];
			for (int i = 0; i < newObjects.length; ++i) {
				if (i < this.mapObjects.length) {
					newObjects[i] = this.mapObjects[i];
				} else {
					final short x = r.readSigned12();
					final short y = r.readSigned12();
					final byte weaponSlot = r.readByte();
					final Npc actor = new Npc(def);
					final AdjacentAttack attack = (AdjacentAttack) actor.getPart((int) weaponSlot);
					// Each Npc gets its own copy of the script's RandomEvent, but all copies share
					// the same two ModeEvent instances for failure and next; success runs an
					// NpcScheduleEvent for that Npc alone.
					final RandomEvent event = randomEvent.copy();
					event.setFailAction(done);
					event.setNextAction(next);
					event.setSuccessAction(new NpcScheduleEvent(new NPCEvent[] {
							new NPCEvent(actor) }));
					newObjects[i] = new ScheduledAction(actor, x, y, attack,
							(byte) Rand.nextRandom(4, true), true, event, (byte) 1);
					newObjects[i].setEncounterOnly(true);
					actor.setAnimations(new ScheduledAction[] { newObjects[i] });
				}
			}
			this.mapObjects = newObjects;
		}
	}

	/**
	 * Rebuilt from scratch on every load: each temp unit gets one ScheduledAction on part 0 with
	 * its own trigger, and save() writes nothing for these units.
	 */
	private void loadUnits(final BitReader r) {
		if (r.readBoolean()) {
			final byte unitType = r.readByte();
			final UnitType def = GameData2.getInstance().getUnitType(unitType);
			final byte total = r.readByte();
			this.tempUnits = new Npc[total];
			for (int i = 0; i < total; ++i) {
				final short x = r.readSigned12();
				final short y = r.readSigned12();
				final GameEvent trigger = GameEvent.read(r);
				(this.tempUnits[i] = new Npc(def)).setAnimations(new ScheduledAction[] {
						new ScheduledAction(this.tempUnits[i], x, y,
								(AdjacentAttack) this.tempUnits[i].getPart(0), (byte) 0,
								false, (byte) 1, trigger, (byte) 0) });
			}
		}
	}

	/**
	 * Every unit gets two ScheduledActions: index 0 uses the visible part and starts the event
	 * chain, index 1 uses the hidden part and has no event; that index is what unitStates records.
	 */
	private void loadNpcs(final BitReader r) {
		if (r.readBoolean()) {
			final GameData2 db = GameData2.getInstance();
			final UnitType def = db.getUnitType(r.readByte());
			final byte visibleSlot = r.readByte();
			final byte hiddenSlot = r.readByte();
			final byte total = r.readByte();
			this.mapUnits = new Npc[total];
			for (int i = 0; i < total; ++i) {
				final short x = r.readSigned12();
				final short y = r.readSigned12();
				final GameEvent trigger = GameEvent.read(r);
				this.mapUnits[i] = new Npc(def);
				final NPCEvent exitMap = new NPCEvent(this.mapUnits[i],
						this.mapUnits[i].getPart((int) hiddenSlot), (byte) 2);
				final NpcScheduleEvent despawn = new NpcScheduleEvent(
						new NPCEvent[] { exitMap });
				// When isVibrationEnabled is false, hasOwned runs first: its true branch goes
				// straight to despawn, its false branch shows an ActionGroup whose first option
				// runs the PurchaseEvent. Purchase success reaches checkPay, whose false branch
				// shows the success text and then despawn; purchase failure shows the fail text.
				// When it is true, the chain starts at despawn.
				BranchEvent hasOwned = null;
				// 未开启全部宝箱时，先询问是否付费开启
				if (!GameData2.getInstance().isVibrationEnabled()) {
					final PurchaseEvent getMoney = new PurchaseEvent(
							this.chestLabel, this.dialogFlagA,
							this.dialogFlagB, this.dialogFlagC);
					final TaskEvent failure = new TaskEvent(SceneData.payFailText);
					final TaskEvent success = new TaskEvent(SceneData.paySuccessText);
					final BranchEvent checkPay = new BranchEvent((byte) 0, false);
					checkPay.setWhenFalse(success);
					getMoney.setSuccess(checkPay);
					getMoney.setFailure(failure);
					success.setNext(despawn);
					final ActionGroup askBuy = new ActionGroup(SceneData.infoText, SceneData.yesNoOptions,
							new GameEvent[] { getMoney, null });
					hasOwned = new BranchEvent((byte) 0, true);
					hasOwned.setWhenTrue(despawn);
					hasOwned.setWhenFalse(askBuy);
				}
				final DeferredCall play = new DeferredCall(this.mapUnits[i], 1);
				final GroupEvent playBGM = new GroupEvent(new DeferredCall[] { play });
				// Wired after the branches because they all hold the same despawn object, so every
				// path continues into the DeferredCall group and then the script's trigger.
				despawn.setNext(playBGM);
				playBGM.setNext(trigger);
				this.mapUnits[i].setAnimations(new ScheduledAction[] {
						new ScheduledAction(this.mapUnits[i], x, y, (AdjacentAttack) this.mapUnits[i]
								.getPart((int) visibleSlot), (byte) 0,
								false, (byte) 1, (hasOwned == null) ? despawn : hasOwned,
								(byte) 0),
						new ScheduledAction(this.mapUnits[i], x, y, (AdjacentAttack) this.mapUnits[i]
								.getPart((int) hiddenSlot), (byte) 0,
								false, (byte) 1,
								null, (byte) 0) });
			}
			// Saved indices are reapplied by position; with no saved data a zeroed array is
			// created, which unload later fills.
			if (this.unitStates != null) {
				for (int i = 0; i < this.unitStates.length; ++i) {
					this.mapUnits[i].setAnimationIndex(this.unitStates[i]);
				}
			} else {
				this.unitStates = new int[this.mapUnits.length];
			}
		}
	}

	public final byte getMapType() {
		return this.mapType;
	}

	/**
	 * Copies live progress into the cached arrays before dropping the objects, so save() and the
	 * next load see it. particles, tempUnits, title and the cached arrays are kept.
	 */
	public final void unload() {
		if (this.regions != null) {
			for (int i = 0; i < this.regions.length; ++i) {
				// regionStates exists here because loadRegions creates it whenever it builds
				// regions.
				this.regionStates[i] = this.regions[i].getActionIndex();
				this.regions[i] = null;
			}
			this.regions = null;
		}
		this.mapObjects = null;
		this.teleports = null;
		this.stepEvents = null;
		this.events = null;
		this.imagePaths = null;
		if (this.mapUnits != null) {
			for (int i = 0; i < this.mapUnits.length; ++i) {
				this.unitStates[i] = this.mapUnits[i].getAnimationIndex();
				this.mapUnits[i] = null;
			}
			this.mapUnits = null;
		}
		this.nightImage = null;
	}

	/**
	 * Reloads the map binary and queues images without rereading the script, so it depends on
	 * imagePaths and teleports from an earlier load() that unload() has not cleared. It never
	 * creates particles.
	 */
	public final void preload() throws IOException {
		final StringBuffer path = new StringBuffer();
		MapRenderer.getInstance().load(GarreDorMidlet.getInputStream(new StringBuffer()
				.append(GameCanvas.resourcePath).append("map/map/").append(this.mapName)
				.append(".bin").toString()), SceneData.clipToView);
		path.append(GameCanvas.resourcePath);
		path.append("map/image/");
		final String imagePath = path.toString();
		if (this.mapEffectOn) {
			switch (this.mapEffectType) {
			case 0: {
				break;
			}
			case 1: {
				try {
					this.nightImage = Image.createImage("/resources/mapeffect/night.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (this.nightImage != null) {
					// Ceiling division so the tiles cover the screen: width 240 and a 64-pixel
					// tile give 3 remainder 48, hence 4 columns.
					this.effectCols = LoadableScreen.screenWidth / this.nightImage.getWidth();
					if (LoadableScreen.screenWidth % this.nightImage.getWidth() != 0) {
						++this.effectCols;
					}
					this.effectRows = LoadableScreen.screenHeight / this.nightImage.getHeight();
					if (LoadableScreen.screenHeight % this.nightImage.getHeight() != 0) {
						++this.effectRows;
					}
					break;
				}
				break;
			}
			}
		}
		for (int j = 0; j < this.imagePaths.length; ++j) {
			path.delete(0, path.length());
			path.append(imagePath);
			path.append(this.imagePaths[j]);
			SpriteSheet.getInstance().addImagePath(path.toString().toLowerCase());
		}
		// Every hero tag is queued as an image name under the same folder, lower-cased like the
		// map's own paths.
		for (int j = 0; j < EventManager.getInstance().getHeroCount(); ++j) {
			final Hero hero = EventManager.getInstance().getHero(j);
			for (int k = 0; k < hero.getTags().length; ++k) {
				path.delete(0, path.length());
				path.append(imagePath);
				path.append(hero.getTags()[k]);
				SpriteSheet.getInstance().addImagePath(path.toString().toLowerCase());
			}
		}
		SpriteSheet.getInstance().loadImages();
		for (int j = 0; j < this.teleports.length; ++j) {
			if (this.teleports[j].isActive()) {
				MapRenderer.getInstance().addSprite(this.teleports[j]);
			}
		}
		if (GameCanvas.soundOn) {
			SoundPlayer.play(0, GameCanvas.getMusicPath(this.mapType));
		}
	}

	/**
	 * Script sections are read in the sequence the file stores them, and each loader depends on
	 * earlier ones: events before anything that refers to them, map objects before the generated
	 * objects.
	 */
	public final void load() throws IOException {
		final StringBuffer path = new StringBuffer();
		MapRenderer.getInstance().load(GarreDorMidlet.getInputStream(new StringBuffer()
				.append(GameCanvas.resourcePath).append("map/map/").append(this.mapName)
				.append(".bin").toString()), SceneData.clipToView);
		final BitReader script = new BitReader(GarreDorMidlet.getInputStream(new StringBuffer()
				.append(GameCanvas.resourcePath).append("map/script/").append(this.mapName)
				.append(".bin").toString()));
		this.title = script.readString();
		// The effect type byte is present only when the effect flag is set.
		this.mapEffectOn = script.readBoolean();
		if (this.mapEffectOn) {
			this.mapEffectType = script.readByte();
		}
		this.mapType = script.readByte();
		this.loadEvents(script);
		this.loadEventRefs(script);
		this.loadMapObjects(script);
		this.loadRegions(script);
		this.loadTeleports(script);
		this.loadImagePaths(script);
		this.loadTriggerObjects(script);
		this.loadNpcs(script);
		this.loadUnits(script);
		path.append(GameCanvas.resourcePath);
		path.append("map/image/");
		final String imagePath = path.toString();
		if (this.mapEffectOn) {
			switch (this.mapEffectType) {
			case 0: {
				break;
			}
			case 1: {
				try {
					this.nightImage = Image.createImage("/resources/mapeffect/night.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (this.nightImage != null) {
					this.effectCols = LoadableScreen.screenWidth / this.nightImage.getWidth();
					if (LoadableScreen.screenWidth % this.nightImage.getWidth() != 0) {
						++this.effectCols;
					}
					this.effectRows = LoadableScreen.screenHeight / this.nightImage.getHeight();
					if (LoadableScreen.screenHeight % this.nightImage.getHeight() != 0) {
						++this.effectRows;
					}
					break;
				}
				break;
			}
			}
		}
		for (int i = 0; i < this.imagePaths.length; ++i) {
			path.delete(0, path.length());
			path.append(imagePath);
			path.append(this.imagePaths[i]);
			SpriteSheet.getInstance().addImagePath(path.toString().toLowerCase());
		}
		for (int i = 0; i < EventManager.getInstance().getHeroCount(); ++i) {
			final Hero hero = EventManager.getInstance().getHero(i);
			for (int j = 0; j < hero.getTags().length; ++j) {
				path.delete(0, path.length());
				path.append(imagePath);
				path.append(hero.getTags()[j]);
				SpriteSheet.getInstance().addImagePath(path.toString().toLowerCase());
			}
		}
		SpriteSheet.getInstance().loadImages();
		// Particles for effect type 0 are created only here, after the images are loaded;
		// drawEffect relies on them.
		if (this.mapEffectOn) {
			switch (this.mapEffectType) {
			case 0: {
				this.particles = new Sparkle[10];
				for (int i = 0; i < this.particles.length; ++i) {
					this.particles[i] = new Sparkle(this);
				}
				break;
			}
			case 1: {
				break;
			}
			}
		}
		if (GameCanvas.soundOn) {
			SoundPlayer.play(0, GameCanvas.getMusicPath(this.mapType));
		}
	}

	/**
	 * Type 0 draws the particles built by load(); type 1 tiles the night image in effectCols by
	 * effectRows cells from the top-left corner.
	 */
	public final void drawEffect(final Graphics g) {
		if (this.mapEffectOn) {
			switch (this.mapEffectType) {
			case 0: {
				for (int i = 0; i < this.particles.length; ++i) {
					this.particles[i].draw(g);
				}
				break;
			}
			case 1: {
				// The clip is reset to the whole screen so the tiles are not cut by a clip left
				// over from earlier drawing.
				g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
				for (int i = 0; i < this.effectCols; ++i) {
					for (int j = 0; j < this.effectRows; ++j) {
						g.drawImage(this.nightImage, i * this.nightImage.getWidth(),
								j * this.nightImage.getHeight(), Graphics.TOP | Graphics.LEFT);
					}
				}
				break;
			}
			}
		}
	}

	/**
	 * A map object runs only while it is its actor's current animation; heroes currently in the
	 * party are skipped, and the party is added below by walking the head chain.
	 */
	public final void onEnter(final boolean silent) {
		for (int i = 0; i < this.mapObjects.length; ++i) {
			if (this.mapObjects[i].getActor() instanceof Hero) {
				if (!EventManager.getInstance().isInParty((Hero) this.mapObjects[i].getActor())
						&& this.mapObjects[i].getActor().getCurrentAnimation() == this.mapObjects[i]) {
					this.mapObjects[i].execute();
				}
			} else if (this.mapObjects[i].getActor().getCurrentAnimation() == this.mapObjects[i]) {
				this.mapObjects[i].execute();
			}
		}
		for (int i = 0; this.mapUnits != null && i < this.mapUnits.length; ++i) {
			this.mapUnits[i].getCurrentAnimation().execute();
		}
		for (int i = 0; this.tempUnits != null && i < this.tempUnits.length; ++i) {
			this.tempUnits[i].getCurrentAnimation().execute();
		}
		Npc follow;
		if ((follow = EventManager.getInstance().getHead()) != null) {
			CameraController.getInstance().followTo(null, follow);
		}
		// Follows getNext from the head, adding every party member to the renderer.
		for (; follow != null; follow = follow.getNext()) {
			MapRenderer.getInstance().addSprite(follow);
		}
		// A step event at currentIndex takes over; otherwise, with a party present, the title is
		// shown and slot 0 is saved unless silent is set.
		if (this.stepEvents.length > 0 && this.stepEvents[this.currentIndex] != null) {
			this.stepEvents[this.currentIndex].execute();
		} else if (EventManager.getInstance().getHead() != null) {
			CameraController.getInstance().followTo(null, EventManager.getInstance().getHead());
			final TaskEvent info = new TaskEvent(this.title);
			info.execute();
			if (!silent) {
				SaveFile.getInstance().save(0);
			}
		}
	}

	/**
	 * Returns the first region with an action whose centre lies closer than half its size on both
	 * axes, using integer halves. Example: left 10 and width 20 give centre 20 and half 10, so x
	 * from 11 to 29 matches and the edges do not.
	 */
	public final MapZone findRegion(final Npc actor) {
		for (int i = 0; i < this.regions.length; ++i) {
			final MapZone region = this.regions[i];
			if (region.getAction() != null
					&& Math.abs(region.getLeft() + region.getWidth() / 2 - actor.getX()) < region
							.getWidth() / 2
					&& Math.abs(region.getTop() + region.getHeight() / 2 - actor.getY()) < region
							.getHeight() / 2) {
				return region;
			}
		}
		return null;
	}

	/**
	 * Matches on tile coordinates, not pixels, and returns the first teleport in array order.
	 */
	public final CellHighlight findTeleport(final Npc actor) {
		for (int i = 0; i < this.teleports.length; ++i) {
			if (this.teleports[i].getGridX() == actor.getTileX()
					&& this.teleports[i].getGridY() == actor.getTileY()) {
				return this.teleports[i];
			}
		}
		return null;
	}

	static {
		SceneData.clipToView = true;
		infoText = "箱中自有黄金屋,箱中自有颜如玉,永久开启游戏中的所有宝箱,免费得到所有宝箱中的超强道具!只需发送1条短信秘籍";
		SceneData.yesNoOptions = new String[] { "是", "否" };
		payFailText = "支付失败，请检查手机话费余额是否足够支付！";
		paySuccessText = "支付成功，请注意保存";
	}
}
