/*
 * Runs the player's side of a battle turn as a phase machine: a command menu, skill or extra
 * lists, an item list, then target selection, after which the chosen ItemGroup is handed to
 * BattleController as an effect. Back-row units skip the menus, and startUnitTurn picks their
 * action by weighted random. handleKeyPress asks for phase changes through changePhase, which
 * records requestedPhase. update() commits the requested phase only once the menus have finished
 * closing, so phase and requestedPhase can differ for several frames. init must run before render,
 * update or handleKeyPress, and reset drops the references it built.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
	
	/**
	 * Shared instance, filled only through setInstance; getInstance returns null until then.
	 */
	private static BattleScreen instance;
	
	public static BattleScreen getInstance() { return instance; }
	public static void setInstance(BattleScreen screen) { instance = screen; }
	
	/* 
	 * Battle Phases:
	 *     -1 = calling for command
	 *     -2 = executing an action
	 *      1 = choosing a skill
	 *      2 = choosing an extra skill
	 *      3 = selecting an item for use
	 *      4 = attempting to escape
	 *      6 = calling for target
	 */
	
	private static final byte PHASE_CALL_COMMAND = -1;
	private static final byte PHASE_EXECUTE = -2;
	private static final byte PHASE_CALL_SKILL = 1;
	private static final byte PHASE_CALL_EXTRA = 2;
	private static final byte PHASE_CALL_ITEM = 3;
	private static final byte PHASE_CALL_ESCAPE = 4;
	private static final byte PHASE_CALL_TARGET = 6;
	
	/**
	 * Command menu order, read through commandMenu's selected index: 0 attacks, 1 opens skills, 2
	 * extras, 3 items, 4 tries to escape, 5 opens the event handler.
	 */
	private String menuLabels[] = 
	{
			"攻击",
			"法术",
			"绝技",
			"物品",
			"逃跑",
			"商店"
	};
	
	/**
	 * phase is the phase in effect; requestedPhase is what changePhase last asked for and what
	 * update commits.
	 */
	private byte phase;
	private byte requestedPhase;
	/**
	 * Phase held at the last changePhase call; BACK during targeting returns to it, and the target
	 * confirm uses it to tell whether an item must be consumed.
	 */
	private byte previousPhase;
	
	private ChoiceDialog commandMenu;
	private SkillListPanel skillMenu;
	private ItemListPanel itemMenu;
	
	private Actor currentUnit;
	
	private PanelFrame[] sidePanels;
	
	/**
	 * Shared y of the side panels and of the unit labels drawn on them.
	 */
	private int topY = 10;
	
	private static Image arrowImage; //arrow drawn at the label of the selected target
	public static Image cursorImage; //cursor that shows who target is
	public static int cursorHeight;
	
	private boolean targetsBackRow; //true when the targets come from the back row; the cursor is then drawn transformed
	
	private Actor[] targets; //if calling for a target, this stores the possible targets
	private byte targetIndex; //position in targets array that is currently being looked at
	
	private StatusBarPanel battleView;
	
	/**
	 * Set by executeAction, queued by changePhase(PHASE_EXECUTE), and bound to targets in between.
	 */
	private ItemGroup pendingAction; //the action waiting to be executed
	
	private ItemGroup[] actionList; //skills or extra skills of the current unit shown in the skill menu
	
	private LayerEntry[] choices; //inventory entries shown in the item menu
	
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private FrameWidget labelBox;
	
	/**
	 * Releases the pending action's references before dropping it; init must run again before
	 * render, because render dereferences sidePanels and battleView.
	 */
	public void reset() 
	{ 
		commandMenu = null;
		skillMenu = null;
		itemMenu = null;
		battleView = null;
		sidePanels = null;
		choices = null;
		if (pendingAction != null) {
			pendingAction.release();
			pendingAction = null;
		}
		actionList = null;
		targets = null;
		currentUnit = null;
	}
	
	/**
	 * The images are static, so they load once and are shared by every instance.
	 */
	public void init() throws IOException {
		StatusBarPanel.loadImages();
		if (arrowImage == null) arrowImage = Image.createImage("/resources/inter/battle/arrow.png");
		if (cursorImage == null) cursorImage = Image.createImage("/resources/inter/cursor.png");
		cursorImage.getWidth();
		cursorHeight = cursorImage.getHeight();
		commandMenu = new ChoiceDialog();
		skillMenu = new SkillListPanel();
		itemMenu = new ItemListPanel();
		battleView = new StatusBarPanel(false);
		labelBox = new FrameWidget(0,0,0);
		// Panel 1 starts at x=170 and takes the rest of the screen less a margin, e.g. screenWidth
		// 240 gives 240-160-20 = 60.
		int statsWidth = LoadableScreen.screenWidth - 160 - 20;
		sidePanels = new PanelFrame[2];
		sidePanels[0] = new PanelFrame(PanelFrame.STYLE_PRIMARY, 5, topY, 160);
		sidePanels[1] = new PanelFrame(PanelFrame.STYLE_SECONDARY, 170, topY, statsWidth); 
		
		currentUnit = null;
		// The turn starts in execute, so the battle runs until startUnitTurn is called.
		phase = PHASE_EXECUTE;
	}
	
	/**
	 * Back-row units have their action chosen and queued at once with no menu; any other unit asks
	 * for the command phase.
	 */
	public void startUnitTurn(Actor unit) {
		currentUnit = unit;
		if (BattleController.getInstance().isInBackRow(unit)) {
			ItemGroup[] list;
			list = unit.getItems();
			//pick an action at random, weighted by the rating of each action's effect
			int values[] = new int[list.length];
			int total = 0;
			for (int i = 0; i < values.length; ++i) {
				if (list[i].effect != null) {
					values[i] = list[i].effect.evaluate(unit);
					total += values[i];
				} else values[i] = 0;
			}
			// The loop below picks the first entry whose running sum exceeds rand, e.g. weights
			// 2,0,3 (total 5): rand 0-1 picks entry 0 and 2-4 entry 2, and a weight-0 entry is
			// never picked. With total 0 no sum can exceed a non-negative rand, so nothing is
			// queued.
			int rand = Rand.nextRandom(total, true);
			
			int sum = 0;
			for (int i = 0; i < values.length; ++i) {
				sum += values[i];
				if (rand < sum) {
					ItemGroup layer = list[i];
					 
					if (list[i].effect != null) list[i].effect.update();
					
					// Targets are bound by type: 5 passes the unit itself to bindTarget, 1 binds the
					// whole back row, 3 the front row and 4 all slots, while 0 and 2 pass one
					// target from targetPicker.pickTarget(false/true) to bindTarget.
					if (layer.getType() == 5) { layer.bindTarget(unit); }
					else if (layer.getType() == 1) layer.bindAll(BattleController.getInstance().getBackRow());
					else if (layer.getType() == 3) layer.bindAll(BattleController.getInstance().getFrontRow());
					else if (layer.getType() == 4) layer.bindAll(BattleController.getInstance().getAllSlots());
					else {
						if (layer.getType() == 0) layer.bindTarget(layer.targetPicker.pickTarget(false));
						else if (layer.getType() == 2) layer.bindTarget(layer.targetPicker.pickTarget(true));
					}
					
					// The effect is queued without any phase change, so no menu opens for this
					// unit.
					BattleController.getInstance().addEffect(layer);
					
					break;
				}
			}
			
		}
		else {
			changePhase(PHASE_CALL_COMMAND);
		}
	}
	
	/**
	 * Places the unit's sprite along its panel by energy: x = left + width*energy/100, e.g. a
	 * width of 160 and energy 50 give left+80. Chanting units use panel 1. When anim is true, the
	 * arrow is drawn below the sprite's centre.
	 */
	private void drawUnitLabel(Graphics g, Actor unit, boolean anim)
	{
		PanelFrame mainPanel;
		if (!unit.isChanting()) mainPanel = sidePanels[0];
		else mainPanel = sidePanels[1];
		
		int width = mainPanel.getWidth();
		int fixWidth = FixedMath.toFixed(width);
		int fixEnergy = FixedMath.toFixed(unit.getEnergy());
		int fixOut = FixedMath.toFixed(100);
		fixOut = FixedMath.divide(fixEnergy, fixOut);
		fixOut = FixedMath.multiply(fixWidth, fixOut);
		int ix = mainPanel.getLeft() + FixedMath.roundFixed(fixOut);
		int iy = topY + 3;
		
		//subtract the minx and miny points from the spritesheet and half the width/height of the sprite to optically align it to the middle
		ix -= SpriteSheet.getInstance().width(unit.getLeftSprite(), (byte) 0) / 2;
		ix -= SpriteSheet.getInstance().minX(unit.getLeftSprite(), (byte) 0);
		iy -= SpriteSheet.getInstance().height(unit.getLeftSprite(), (byte) 0) / 2;
		iy -= SpriteSheet.getInstance().minY(unit.getLeftSprite(), (byte) 0);

		SpriteSheet.getInstance().drawPieces(g, unit.getLeftSprite(), ix, iy, (byte) 0);
		
		if (anim) {
			g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenWidth);
			g.drawImage(arrowImage, ix, iy + SpriteSheet.getInstance().height(unit.getLeftSprite(), (byte) 0) / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
	
	/**
	 * Used to wait until every menu's close has finished before targeting or escaping starts.
	 */
	private boolean allMenusIdle() 
	{
		if (commandMenu.isClosed() && skillMenu.isClosed() && itemMenu.isClosed()) return true;
		else return false;
	}
	
	private void closeMenus() 
	{
		if (commandMenu.isOpen()) commandMenu.close();
		if (skillMenu.isOpen()) skillMenu.close();
		if (itemMenu.isOpen()) itemMenu.close();
	}
	
	/**
	 * Types 0 and 2 need one target, from the front row or the back row, and go to target
	 * selection. Every other type is bound here and executed at once: type 1 binds the user's own
	 * row, type 3 the other row, type 4 all slots and type 5 the user.
	 */
	private void executeAction(ItemGroup layer) {
		closeMenus();
		pendingAction = layer;
		if (layer.getType() == 0) {
			targets = BattleController.getInstance().getFrontRow();
			targetsBackRow = false;
			changePhase(PHASE_CALL_TARGET);
		}
		else if (layer.getType() == 2) {
			targets = BattleController.getInstance().getBackRow();
			targetsBackRow = true;
			changePhase(PHASE_CALL_TARGET);
		}
		else {
			if (layer.getType() == 4) layer.bindAll(BattleController.getInstance().getAllSlots());
			else if (layer.getType() == 5) { layer.bindTarget(currentUnit); }
			else if (layer.getType() == 1) { 
				if (!BattleController.getInstance().isInBackRow(currentUnit)) layer.bindAll(BattleController.getInstance().getFrontRow());
				else layer.bindAll(BattleController.getInstance().getBackRow());
			}
			else if (layer.getType() == 3) { 
				if (BattleController.getInstance().isInBackRow(currentUnit)) {
					layer.bindAll(BattleController.getInstance().getFrontRow());
				}
				else {
					layer.bindAll(BattleController.getInstance().getBackRow());
				}
			}
			// phase still holds the item phase here because changePhase has not run yet, so one
			// unit of the selected stack is used up.
			if (phase == PHASE_CALL_ITEM) {
				LayerEntry e = choices[itemMenu.getSelectedIndex()];
				Inventory.getInstance().reduceStack(e, 1);
			}
			changePhase(PHASE_EXECUTE);
		}
	}
	
	/**
	 * Draw order sets layering: panels, unit labels, status panel, target cursor and name, then
	 * any open menus on top.
	 */
	public void render(Graphics g) 
	{
		sidePanels[0].draw(g);
		sidePanels[1].draw(g);
		// Reorders the returned array in place by ascending energy, e.g. energies 70,20,50 become
		// 20,50,70, so higher-energy labels are drawn later and on top.
		Actor[] slots = BattleController.getInstance().getAllSlots();
		for (int i = 0; i < slots.length; ++i) {
			if (slots[i] != null) {
				for (int j = i + 1; j < slots.length; ++j) {
					if (slots[j] != null) {
						if (slots[i].getEnergy() > slots[j].getEnergy()) {
							Actor swap = slots[i];
							slots[i] = slots[j];
							slots[j] = swap;
						}
					}
				}
			}
		}
		for (int i = 0; i < slots.length; ++i)
			if (slots[i] != null) drawUnitLabel(g, slots[i], false);
		// The selected target's label is drawn again with its arrow, above the others.
		if (phase == PHASE_CALL_TARGET && targets[targetIndex] != null) {
			drawUnitLabel(g, targets[targetIndex], true);
		}
		battleView.drawPanel(g);
		if (phase == PHASE_CALL_TARGET) {
			g.setClip(0,0,LoadableScreen.screenWidth, LoadableScreen.screenHeight);
			// Targets in the back row get the transformed cursor at the sprite's right edge; the
			// others get the plain cursor with its right edge at the sprite's left side.
			if (targetsBackRow) {
				int ix = targets[targetIndex].getX() + targets[targetIndex].getAnchorX() + targets[targetIndex].getWidth();
				int iy = targets[targetIndex].getY() + targets[targetIndex].getAnchorY() + targets[targetIndex].getHeight() / 2;
				SpriteSheet.getInstance().drawImageTransformed(g, cursorImage, ix, iy, Graphics.LEFT | Graphics.VCENTER, 4);
			}
			else { 
				int ix = targets[targetIndex].getX() + targets[targetIndex].getAnchorX() ;
				int iy = targets[targetIndex].getY() + targets[targetIndex].getAnchorY() + targets[targetIndex].getHeight() / 2;
				g.drawImage(cursorImage, ix, iy, Graphics.RIGHT | Graphics.VCENTER);
			}
			if (targets[targetIndex] != null) {
				labelBox.paint(g);
				g.setColor(0xFEF079);
				g.setFont(font);
				g.drawString(targets[targetIndex].getName(), labelBox.getInnerX(), labelBox.getInnerY(), Graphics.TOP | Graphics.LEFT);
			}
		}
		if (!commandMenu.isClosed()) { commandMenu.paint(g); }
		if (!skillMenu.isClosed()) { skillMenu.paint(g); }
		if (!itemMenu.isClosed()) { itemMenu.drawPanel(g); }
	}
	
	/**
	 * Sizes the label box to the target's name and puts it just above the status panel, at the
	 * right screen edge for back-row targets and at x=0 for the others.
	 */
	private void updateTargetLabel(Actor target)
	{
		if (target != null) {
			labelBox.layoutWidth(font.stringWidth(targets[targetIndex].getName()));
			labelBox.layoutHeight(font.getHeight());
			if (BattleController.getInstance().isInBackRow(target)) labelBox.setX(LoadableScreen.screenWidth - labelBox.getWidth());
			else labelBox.setX(0);
			labelBox.setY(battleView.getPanel().getY() - labelBox.getHeight());
		}
	}
	
	/**
	 * Does nothing while no unit has the turn. Each call handles only one key group, checked in
	 * the order up, down, select, back.
	 */
	public void handleKeyPress(int key) {
		if (currentUnit != null) {
			
			if ((key & (KeyCodes.UP | KeyCodes.UP_ALT)) != 0) { //up
				
				if (phase == PHASE_CALL_COMMAND && commandMenu.isOpen()) commandMenu.selectPrevious();
				
				else if (phase == PHASE_CALL_TARGET && allMenusIdle()) {
					// Steps backward with wrap-around and skips empty slots, so targets needs at
					// least one non-null entry. canAccept is re-run for each new target, and
					// confirming reads its answer through isAccepted.
					do {
						--targetIndex;
						if (targetIndex < 0) targetIndex = (byte) (targets.length - 1);
					} while (targets[targetIndex] == null);
					pendingAction.canAccept(targets[targetIndex]);
					updateTargetLabel(targets[targetIndex]);
				} 
				
				else if ((phase == PHASE_CALL_SKILL || phase == PHASE_CALL_EXTRA) && skillMenu.isOpen()) {
					skillMenu.scrollUp();
				}
				
				else if (phase == PHASE_CALL_ITEM && itemMenu.isOpen()) itemMenu.selectPrev();
			}
			
			else if ((key & (KeyCodes.DOWN | KeyCodes.DOWN_ALT)) != 0) { //down
				
				if (phase == PHASE_CALL_COMMAND && commandMenu.isOpen()) { commandMenu.selectNext(); }
				
				else if (phase == PHASE_CALL_TARGET && allMenusIdle()) {
					do {
						++targetIndex;
						if (targetIndex > targets.length - 1) targetIndex = 0;
					} while (targets[targetIndex] == null);
					pendingAction.canAccept(targets[targetIndex]);
					updateTargetLabel(targets[targetIndex]);
				}
				
				else if ((phase == PHASE_CALL_SKILL || phase == PHASE_CALL_EXTRA) && skillMenu.isOpen()) {
					skillMenu.scrollDown();
				}
				
				else if (phase == PHASE_CALL_ITEM && itemMenu.isOpen()) itemMenu.selectNext();
			}
			
			else if ((key & (KeyCodes.FIRE | KeyCodes.SELECT | KeyCodes.CONFIRM)) != 0) { //select
				if (phase == PHASE_CALL_COMMAND && commandMenu.isOpen() == true) {
					if (commandMenu.getSelectedIndex() == 0) { 
						// The chance is current stat 6 times GameData2.luckScale, rounded to a
						// whole percent; on success the armor's action runs, otherwise the
						// weapon's.
						int chance = FixedMath.toFixed(currentUnit.getStats()[6]);
						chance = FixedMath.multiply(chance, GameData2.luckScale);
						int percent = FixedMath.roundFixed(chance);
						if (Rand.chance(percent)) { executeAction(currentUnit.getArmor()); }
						else { executeAction(currentUnit.getWeapon()); }
					}
					else if (commandMenu.getSelectedIndex() == 1) changePhase(PHASE_CALL_SKILL);
					else if (commandMenu.getSelectedIndex() == 2) changePhase(PHASE_CALL_EXTRA);
					else if (commandMenu.getSelectedIndex() == 3) {
						changePhase(PHASE_CALL_ITEM);
					}
					else if (commandMenu.getSelectedIndex() == 4) changePhase(PHASE_CALL_ESCAPE);
					
					
					// Index 5 is tested apart from the chain above and opens the event handler
					// without any phase change.
					if (commandMenu.getSelectedIndex() == 5) {
						(GameData2.getInstance()).getEventHandler().execute();
					}
				}
				
				else if (phase == PHASE_CALL_TARGET && allMenusIdle()) {
					if (pendingAction.isAccepted()) { //if it accepts the target that is being looked at
						pendingAction.bindTarget(targets[targetIndex]);
						// An item is used up only when its target is confirmed, so backing out of
						// targeting consumes nothing.
						if (previousPhase == PHASE_CALL_ITEM) {
							LayerEntry e = choices[itemMenu.getSelectedIndex()];
							Inventory.getInstance().reduceStack(e, 1);
						}
						changePhase(PHASE_EXECUTE);
					}
				}
				
				else if ((phase == PHASE_CALL_SKILL || phase == PHASE_CALL_EXTRA) && skillMenu.isOpen()) { 
					// Guards against an empty list, a selection past its end and an unavailable
					// entry.
					if (actionList.length > 0 && skillMenu.getSelectedIndex() < actionList.length && actionList[skillMenu.getSelectedIndex()].isAvailable()) {
						executeAction(actionList[skillMenu.getSelectedIndex()]);
					}
				}
				
				else if (phase == PHASE_CALL_ITEM && itemMenu.isOpen()) {
					if (choices.length > 0) {
						LayerEntry e = choices[itemMenu.getSelectedIndex()];
						// The item's label type picks one shared static template, healTemplate for
						// AttributeBoost or cureTemplate for FlagSet. The template is set up again
						// and given the current unit as owner on each use, and nothing happens if
						// the template is null.
						if (e.getOwner().getEffect() instanceof AttributeBoost) {
							AttributeBoost def = (AttributeBoost) e.getOwner().getEffect();
							if (ItemGroup.healTemplate != null) {
								ItemGroup.healTemplate.applyFlags(def.isWholeParty(), def.canRevive(), def.isPercentBased(), def.getHpPercent(), def.getMpPercent());
								ItemGroup.healTemplate.setOwner(currentUnit);
								executeAction(ItemGroup.healTemplate);
							}
						}
						else if (e.getOwner().getEffect() instanceof FlagSet) {
							FlagSet flags = (FlagSet) e.getOwner().getEffect();
							if (ItemGroup.cureTemplate != null) {
								ItemGroup.cureTemplate.applyFlagsList(flags.isWholeParty(), flags.getFlags());
								ItemGroup.cureTemplate.setOwner(currentUnit);
								executeAction(ItemGroup.cureTemplate);
							}
						}
					}
				}
			}
			
			else if ((key & KeyCodes.BACK) != 0) { //back
				// BACK only leaves targeting once every menu is idle, and only leaves a skill or
				// item list while that list is open.
				if (phase == PHASE_CALL_TARGET && allMenusIdle()) {
					changePhase(previousPhase); //back out to previous menu
				}
				else if (phase == PHASE_CALL_SKILL || phase == PHASE_CALL_EXTRA) {
					if (skillMenu.isOpen()) {
						changePhase(PHASE_CALL_COMMAND);
					}
				}
				else if (phase == PHASE_CALL_ITEM) {
					if (itemMenu.isOpen()) {
						changePhase(PHASE_CALL_COMMAND);
					}
				}
			}
		}
	}

	/**
	 * Records previousPhase, does the step's side effects and always sets requestedPhase. Where a
	 * menu must first finish closing (targeting, escape, leaving a list) phase is left as it is,
	 * and update commits it later.
	 */
	private void changePhase(byte nextPhase) {
		previousPhase = phase;
		if (nextPhase == PHASE_CALL_TARGET) {
			closeMenus();
		}
		else if (nextPhase == PHASE_EXECUTE) {
			// Resumes the battle and queues pendingAction, which must already hold the chosen
			// action.
			BattleController.getInstance().resumeBattle();
			BattleController.getInstance().addEffect(pendingAction);
			phase = nextPhase;
		} 
		else if (nextPhase == PHASE_CALL_COMMAND) {
			// From execute, meaning the start of a turn, the battle pauses and the command menu
			// opens. From a list, only the list closes, and update commits the phase once it has
			// closed.
			if (phase == PHASE_EXECUTE) { 
				BattleController.getInstance().pauseBattle();
				phase = nextPhase;
				commandMenu.setItems(menuLabels);
			}
			else if (phase == PHASE_CALL_SKILL || phase == PHASE_CALL_EXTRA) {
				skillMenu.close();
			}
			else if (phase == PHASE_CALL_ITEM) {
				itemMenu.close();
			}
			else if (phase == PHASE_CALL_TARGET) {
				phase = nextPhase;
				commandMenu.setItems(menuLabels);
			}
		}
		else if (nextPhase == PHASE_CALL_SKILL) {
			// executeAction closed the command menu, so coming back from targeting fills it again.
			if (phase == PHASE_CALL_TARGET) commandMenu.setItems(menuLabels);
			actionList = currentUnit.getItems();
			// Mode 0 lists skills and mode 1 lists extras; actionList shares indexes with the
			// panel's selection.
			skillMenu.setEntries((byte) 0, actionList);
			phase = nextPhase;
		}
		else if (nextPhase == PHASE_CALL_EXTRA) {
			if (phase == PHASE_CALL_TARGET) commandMenu.setItems(menuLabels);
			actionList = currentUnit.getExtras();
			skillMenu.setEntries((byte) 1, actionList);
			phase = nextPhase;
		}
		else if (nextPhase == PHASE_CALL_ESCAPE) {
			closeMenus();
		}
		else if (nextPhase == PHASE_CALL_ITEM) {
			if (phase == PHASE_CALL_TARGET) commandMenu.setItems(menuLabels);
			phase = nextPhase;
			// choices shares indexes with itemMenu's selection, which both the item confirm and
			// the stack reduction rely on.
			choices = Inventory.getInstance().findStacksByState(0);
			itemMenu.setItems(choices);
		}
		
		requestedPhase = nextPhase;
	}
	
	/**
	 * Ticks the menus every frame, then commits requestedPhase once the menus it waits on are
	 * closed.
	 */
	public void update() {
		commandMenu.update();
		skillMenu.update();
		itemMenu.update();
		
		if (phase != requestedPhase) {
			if (requestedPhase == PHASE_CALL_TARGET) {
				if (allMenusIdle()) {
					// Starts on the first non-null target, so at least one slot must be filled.
					targetIndex = 0;
					while (targets[targetIndex] == null) ++targetIndex;
					pendingAction.canAccept(targets[targetIndex]);
					updateTargetLabel(targets[targetIndex]);
					phase = requestedPhase;
				}
			} else if (requestedPhase == PHASE_CALL_ESCAPE) {
				if (allMenusIdle()) {
					// An escape attempt always returns to execute. On failure the battle resumes
					// and the unit's chant is stopped.
					phase = PHASE_EXECUTE;
					requestedPhase = PHASE_EXECUTE;
					if (!BattleController.getInstance().tryEscape()) {
						BattleController.getInstance().resumeBattle();
						currentUnit.stopChant();
					}
				}
			} else if (phase == PHASE_CALL_SKILL || phase == PHASE_CALL_EXTRA) {
				if (skillMenu.isClosed()) {
					phase = requestedPhase;
					return;
				}
			} else if (phase == PHASE_CALL_ITEM) {
				if (itemMenu.isClosed()) {
					phase = requestedPhase;
				}
			}
		}
	}
}
