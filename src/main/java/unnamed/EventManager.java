/*
 * Keeps the game's NPCs in two groups. One is a doubly linked chain whose first member, the head,
 * is driven by key input while the others follow it in depth order. The other is a detached list
 * of NPCs outside the chain that are still updated, can be interacted with and are rendered.
 * addObject and removeObject move an NPC between the two groups so that it sits in only one, and
 * Hero members of the chain are mirrored in a separate list. Each frame tickAll updates both
 * groups and steps the current NpcScheduleEvent, while tickActions activates and ticks the pending
 * Behavior objects. The head is the only NPC this manager listens to, and onEvent answers it with
 * map zone or highlighted cell checks.
 */
package unnamed;

import event.NPCEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class EventManager implements EventListener {

	// 单例模式：用于管理游戏中的所有NPC和事件
	private static EventManager instance = new EventManager();

	// 静态方法：获取EventManager的唯一实例
	public static EventManager getInstance() {
		return instance; // 返回唯一的EventManager实例
	}

	// 暂停标志：决定链表中的NPC处于暂停还是恢复状态
	private boolean paused = false;

	// 链表的头节点
	private Npc head;

	// 保存所有待执行的行为动作
	private Vector pendingActions = new Vector();

	// 特殊对象（链表中的 Hero 类型对象）
	private Vector specialObjects = new Vector();

	// 分离出来的对象（未连接到链表中的NPC）
	private Vector detachedObjects = new Vector();

	// 监听器列表：用于管理事件监听器
	private Vector listeners = new Vector();

	// 当前的事件触发器
	private event.NpcScheduleEvent eventTrigger;

	// 基础深度：用于排序NPC之间的显示顺序
	private int baseDepth = 5;

	// 暂停所有NPC的行为
	public final void pause() {
		// The flag is set before the loop, so the loop always takes the pause branch and every
		// chain member is paused; nothing is resumed here.
		this.paused = true; // 设置暂停标志为true

		// 遍历所有NPC，暂停或恢复它们的行为
		for (Npc npc = this.head; npc != null; npc = npc.getNext()) {
			if (this.paused) {
				npc.pause();
			} else {
				npc.resume();
			}
		}
	}

	// 重置 EventManager 的状态
	public final void reset() {
		// Only the manager's own lists and trigger are cleared; NPC link pointers, depths and the
		// head's listener registration are left as they are, and the listeners vector is kept.
		if (GameData2.getInstance().isNewGame()) {
			this.paused = true; // 如果允许暂停，则恢复为暂停状态
		} else {
			this.paused = false; // 默认恢复为非暂停状态
		}

		this.head = null; // 清空链表的头节点
		pendingActions.removeAllElements(); // 清空所有待执行的行为动作
		specialObjects.removeAllElements(); // 清空所有特殊对象
		detachedObjects.removeAllElements(); // 清空所有分离对象
		this.eventTrigger = null; // 清除当前事件触发器
	}

	// 保存 EventManager 的状态到输出流
	public final void save(DataOutputStream out) throws IOException {
		// 遍历所有NPC并保存它们的状态
		for (Npc npc = this.head; npc != null; npc = npc.getNext()) {
			// Each chain member is written in chain order from the head as a true flag, its short
			// index from GameMain and its own state; a final false flag ends the list, so load
			// reads until it sees false.
			out.writeBoolean(true); // 写入一个标志位，表示还有数据需要读取
			out.writeShort(GameData2.getInstance().indexOf(npc)); // 写入NPC在游戏中的索引
			npc.saveState(out); // 保存NPC的状态
		}
		out.writeBoolean(false); // 写入一个标志位，表示数据已经读取完毕
	}

	// 从输入流加载 EventManager 的状态
	public final void load(DataInputStream in) throws IOException {
		// 读取是否还有数据需要加载
		boolean hasData = in.readBoolean();
		// Records are appended through addObject in saved order, which rebuilds the chain with the
		// same head; addObject ignores duplicates and applies the manager's current paused flag to
		// each NPC.
		while (hasData) {
			// 读取 NPC 的索引
			short index = in.readShort();
			Npc npc = GameData2.getInstance().getOrCreateObject(index);
			// 加载 NPC 的状态
			npc.loadState(in);
			// 将 NPC 添加到 EventManager 中
			addObject(npc);
			// 再次读取是否还有数据
			hasData = in.readBoolean();
		}
	}

	// 获取链表的头节点
	public final Npc getHead() {
		return this.head; // 返回链表的第一个NPC
	}

	// 添加监听器
	public final void addListener(Hero npc) {
		// 将NPC作为监听器添加到监听器列表中
		this.listeners.addElement(npc);
	}

	// 删除监听器
	public final void removeListener(Hero npc) {
		// 从监听器列表中删除指定NPC
		this.listeners.removeElement(npc);
	}

	// 检查是否存在监听器
	public final boolean isInactive(Hero npc) {
		// 检查监听器列表中是否包含指定NPC
		return this.listeners.contains(npc);
	}

	// 设置当前事件触发器
	public final void setEventTrigger(event.NpcScheduleEvent eventTrigger) {
		// 设置当前的事件触发器
		this.eventTrigger = eventTrigger;

		// 遍历所有待执行的动作，禁用它们
		for (int index = 0; index < this.pendingActions.size(); index++) {
			// Every pending behavior is disabled, whether it is active or not, whenever a trigger
			// is set, including null.
			Behavior behavior = (Behavior) this.pendingActions.elementAt(index);
			behavior.disable(); // 禁用行为
		}
	}

	// 查找指定位置的NPC对象
	public final Npc findObjectAt(Npc npc, int tileX, int tileY) {
		// 遍历所有分离对象
		for (int index = 0; index < this.detachedObjects.size(); index++) {
			// Only detached NPCs are searched, and the given NPC is skipped so it never finds
			// itself; the first match in list order wins, and chain members on that tile are never
			// returned.
			Npc other = (Npc) this.detachedObjects.elementAt(index);
			// 如果对象不是当前 NPC，并且其位置匹配，则返回该对象
			if (other != npc && other.getTileX() == tileX && other.getTileY() == tileY) {
				return other;
			}
		}
		return null; // 如果没有找到，返回 null
	}

	// 检查是否存在事件触发器
	public final boolean isBusy() {
		// 检查是否有事件触发器
		return this.eventTrigger != null;
	}

	// 处理用户输入事件
	public final void handleInput(int keys) {
		// 如果当前有头节点
		if (this.head != null) {
			// 检查是否按下了上方向键
			if ((keys & (KeyCodes.UP | KeyCodes.UP_ALT)) != 0) {
				// 向上移动头节点
				this.head.moveInDirection((byte) 2);
			}
			// 检查是否按下了下方向键
			else if ((keys & (KeyCodes.DOWN | KeyCodes.DOWN_ALT)) != 0) {
				// 向下移动头节点
				this.head.moveInDirection((byte) 3);
			}
			// 检查是否按下了左方向键
			else if ((keys & (KeyCodes.LEFT | KeyCodes.LEFT_ALT)) != 0) {
				// 向左移动头节点
				this.head.moveInDirection((byte) 0);
			}
			// 检查是否按下了右方向键
			else if ((keys & (KeyCodes.RIGHT | KeyCodes.RIGHT_ALT)) != 0) {
				// 向右移动头节点
				this.head.moveInDirection((byte) 1);
			}
			// 检查是否按下了确认键
			else if ((keys & (KeyCodes.FIRE | KeyCodes.FIRE_ALT)) != 0) {
				// 如果头节点处于待机状态
				if (this.head.isIdle()) {
					// Keys are tested in a fixed order, so when several are held only the first of
					// up, down, left, right, fire and toggle acts; moveInDirection gets 2 for up,
					// 3 for down, 0 for left and 1 for right. Fire acts only while the head is
					// idle. The head's facing picks a search axis, and the found target is
					// turned to newDirection, the opposite code (2 and 3 swap, 0 and 1 swap), so
					// that it faces the head.
					Npc target = null;
					byte newDirection = 0;

					// 如果头节点面向上方
					if (this.head.getDirection() == 2) {
						// 查找上方的分离对象
						newDirection = 3;
						// Facing 2 looks along the same tileX at smaller tileY values, no farther
						// than the candidate's own animation range. For example, with the head at
						// (4,7) and a candidate at (4,5) with range 2, 5 < 7 and 5 >= 5, so it
						// matches. Only candidates with an animation, a trigger and kind 0
						// qualify, and the first one in detached order wins.
						for (int index = 0; index < this.detachedObjects.size(); index++) {
							Npc other = (Npc) this.detachedObjects.elementAt(index);
							// 跳过没有可触发动画的对象
							if (other.getCurrentAnimation() == null || other.getCurrentAnimation().getTrigger() == null
									|| other.getCurrentAnimation().getKind() != 0) {
								continue;
							}

							// 检查对象是否在头节点面向方向的范围内
							if (other.getTileX() == this.head.getTileX() && other.getTileY() < this.head.getTileY()
									&& other.getTileY() >= this.head.getTileY() - other.getCurrentAnimation().getRange()) {
								target = other; // 找到目标对象
								break;
							}
						}
					}
					// 如果头节点面向下方
					else if (this.head.getDirection() == 3) {
						// 查找下方的分离对象
						newDirection = 2;
						// This mirrors the facing 2 case: it uses the same tileX, with tileY from
						// headY+1 up to headY+range.
						for (int index = 0; index < this.detachedObjects.size(); index++) {
							Npc other = (Npc) this.detachedObjects.elementAt(index);
							// 跳过没有可触发动画的对象
							if (other.getCurrentAnimation() == null || other.getCurrentAnimation().getTrigger() == null
									|| other.getCurrentAnimation().getKind() != 0) {
								continue;
							}
							// 检查对象是否在头节点面向方向的范围内
							if (other.getTileX() == this.head.getTileX() && other.getTileY() > this.head.getTileY()
									&& other.getTileY() <= this.head.getTileY() + other.getCurrentAnimation().getRange()) {
								target = other; // 找到目标对象
								break;
							}
						}
					}
					// 如果头节点面向左方
					else if (this.head.getDirection() == 0) {
						// 查找左侧的分离对象
						newDirection = 1;
						// Facing 0 searches the same tileY, with tileX from headX-range up to
						// headX-1.
						for (int index = 0; index < this.detachedObjects.size(); index++) {
							Npc other = (Npc) this.detachedObjects.elementAt(index);
							// 跳过没有可触发动画的对象
							if (other.getCurrentAnimation() == null || other.getCurrentAnimation().getTrigger() == null
									|| other.getCurrentAnimation().getKind() != 0) {
								continue;
							}
							// 检查对象是否在头节点面向方向的范围内
							if (other.getTileY() == this.head.getTileY() && other.getTileX() < this.head.getTileX() && other
									.getTileX() >= this.head.getTileX() - other.getCurrentAnimation().getRange()) {
								target = other; // 找到目标对象
								break;
							}
						}
					} else {
						// 查找右侧的分离对象
						for (int index = 0; index < this.detachedObjects.size(); index++) {
							// Any other facing, including 1, searches the same tileY with tileX
							// from headX+1 to headX+range, and newDirection keeps its initial 0.
							Npc other = (Npc) this.detachedObjects.elementAt(index);
							// 跳过没有可触发动画的对象
							if (other.getCurrentAnimation() == null || other.getCurrentAnimation().getTrigger() == null
									|| other.getCurrentAnimation().getKind() != 0) {
								continue;
							}
							// 检查对象是否在头节点面向方向的范围内
							if (other.getTileY() == this.head.getTileY() && other.getTileX() > this.head.getTileX() && other
									.getTileX() <= this.head.getTileX() + other.getCurrentAnimation().getRange()) {
								target = other; // 找到目标对象
								break;
							}
						}
					}
					// 如果找到了目标对象，触发其动画并让其转向
					if (target != null) {
						// 触发目标对象的动画效果
						target.getCurrentAnimation().getTrigger().execute();
						// 改变目标对象的方向
						target.setDirection(newDirection);
					}

					return; // 退出方法
				}
			} else if ((keys & KeyCodes.TOGGLE) != 0 && GameData2.getInstance().isPauseEnabled()) {
				// 切换暂停状态
				if (!this.paused) {
					// Toggling needs pause to be enabled in GameMain, and it applies the new flag
					// to every chain member; detached NPCs are left as they are.
					this.paused = true; // 如果未暂停，设置为暂停
				} else {
					this.paused = false; // 如果已暂停，设置为非暂停
				}

				// 遍历所有NPC，暂停或恢复它们
				for (Npc npc = this.head; npc != null; npc = npc.getNext()) {
					if (this.paused) {
						npc.pause();
					} else {
						npc.resume();
					}
				}
			}
		}
	}

	// 激活头节点
	public final void activateHead() {
		// 如果有头节点，调用其 activate() 方法
		if (this.head != null) {
			this.head.startIdle();
		}
	}

	// 执行所有行为
	public final void tickActions() {
		// Every behavior is ticked on each call, and any behavior not active is activated first.
		for (int index = 0; index < this.pendingActions.size(); index++) {
			Behavior behavior = (Behavior) this.pendingActions.elementAt(index);
			if (!behavior.isActive()) {
				behavior.activate(); // 激活未激活的行为
			}
			behavior.tick(); // 执行行为的动作
		}
	}

	// 禁用所有处于激活状态的行为
	public final void updateReadyActions() {
		// Only active behaviors are disabled here, unlike setEventTrigger, which disables all of
		// them.
		for (int index = 0; index < this.pendingActions.size(); index++) {
			Behavior behavior = (Behavior) this.pendingActions.elementAt(index);
			if (behavior.isActive()) {
				behavior.disable(); // 如果行为处于激活状态，则禁用它
			}
		}
	}

	// 执行事件的“心跳”（更新所有对象状态）
	public final void tickAll() {
		Npc npc;

		// 遍历链表中的每一个 NPC，并调用其 update() 方法进行更新
		for (npc = this.head; npc != null; npc = npc.getNext()) {
			npc.update();
		}

		// 遍历所有分离的对象，并调用其 update() 方法进行更新
		for (int index = 0; index < this.detachedObjects.size(); index++) {
			npc = (Npc) this.detachedObjects.elementAt(index);
			npc.update();
		}
		// 如果有事件触发器
		if (this.eventTrigger != null) {
			// 获取事件触发器中的所有 NPC 事件
			NPCEvent[] events = this.eventTrigger.getNpcEvents();
			// 假设事件都已完成
			boolean isComplete = true;
			// 遍历事件数组
			for (int i = 0; i < events.length; i++) {
				// 如果任一事件执行失败，则标记为未完成
				if (!events[i].execute()) {
					// Every event is executed on every tick even after one returns false, so each
					// keeps progressing. finish runs only on a tick where all of them return true,
					// and an empty array counts as complete.
					isComplete = false;
				}
			}
			// 如果所有事件都已完成，结束当前事件触发器
			if (isComplete) {
				// tickAll leaves eventTrigger set after finish; clearEventTrigger and reset are
				// the shown ways to null it.
				this.eventTrigger.finish();
			}
		}
	}

	/**
	 * Unlike setEventTrigger, clearing the trigger does not touch pending behaviors.
	 */
	public final void clearEventTrigger() {
		this.eventTrigger = null;
	}

	/**
	 * This counts Hero members of the chain, since addObject and removeObject keep this list in
	 * step with chain membership.
	 */
	public final int getHeroCount() {
		return specialObjects.size(); // 返回特殊对象的数量
	}

	// 检查特殊对象列表中是否包含指定对象
	public final boolean isInParty(Hero npc) {
		// 检查特殊对象列表中是否包含指定对象
		return this.specialObjects.contains(npc);
	}

	// 获取特殊对象列表中指定索引位置的对象
	public final Hero getHero(int index) {
		// 返回特殊对象列表中指定索引位置的对象
		return (Hero) this.specialObjects.elementAt(index);
	}

	// 添加行为到待执行的动作列表中
	public final void addAction(Npc npc, byte actionType) {
		// 将新的行为对象添加到待执行的动作列表中
		this.pendingActions.addElement(new Behavior(npc, actionType));
	}

	// 刷新所有NPC的深度，确保它们按照正确的顺序显示
	private void refreshDepths() {
		// 从链表的头部开始遍历
		Npc npc = this.head;
		// 初始化深度计数器为基础深度值
		int depth = this.baseDepth;

		// 遍历链表中的每一个NPC
		while (npc != null) {
			// 将当前NPC的深度设置为depth
			npc.setDepth(depth);
			// 深度值递减，为下一个NPC设置深度
			depth--;
			// 移动到列表中的下一个NPC
			npc = npc.getNext();
		}
	}

	// 添加一个NPC到链表的末尾，如果链表为空则将其设置为头节点
	public final void addObject(Npc npc) {
		// 遍历链表以检查NPC是否已经存在
		for (Npc npc2 = this.head; npc2 != null; npc2 = npc2.getNext()) {
			// 如果找到相同的NPC，则不添加并返回
			if (npc2 == npc) {
				// An NPC already in the chain is ignored entirely, so it is not mirrored twice and
				// its paused state is not reapplied.
				return;
			}
		}
		// 如果NPC是Hero类型，则特别处理
		if (npc instanceof Hero) {
			// getInstance() is this same singleton, so Hero members are mirrored in the order they
			// joined.
			EventManager.getInstance().specialObjects.addElement((Hero) npc);
		}
		// 如果链表为空，将新NPC设置为头节点
		if (this.head == null) {
			this.head = npc; // 设置头节点为新NPC
			// Only the head gets this manager as a listener, which is why onEvent reacts to
			// nothing but the head.
			this.head.setDepth(this.baseDepth); // 设置新NPC的深度为基础深度
			this.head.addListener(this); // 将当前对象注册为头节点的监听器
		} else {
			// 否则，遍历链表到最后一个NPC，并将新NPC添加到其后面
			Npc last = this.head;
			while (last.getNext() != null) {
				last = last.getNext();
			}
			// refreshDepths renumbers the whole chain afterwards from baseDepth down by one per
			// link: three members get 5, 4 and 3, and more than five members reach zero or
			// negative depths.
			last.setNext(npc); // 将新NPC设置为当前节点的下一个节点
			npc.setPrevious(last); // 将当前节点设置为新NPC的上一个节点
		}
		// 如果NPC在detachedObjects中存在，则从中移除
		if (this.detachedObjects.contains(npc)) {
			// Joining the chain takes the NPC out of the detached list, which keeps the two groups
			// apart.
			this.detachedObjects.removeElement(npc); // 从detachedObjects中移除NPC
		}
		// 如果当前是暂停状态，则暂停NPC，否则恢复
		if (this.paused) {
			npc.pause(); // 暂停NPC
		} else {
			npc.resume(); // 恢复NPC
		}
		// 刷新所有NPC的深度以确保正确排序
		refreshDepths();
	}

	// 从链表中移除指定的NPC对象
	public final void removeObject(Npc npc) {
		// A non-member is ignored, so removing an NPC twice or removing a detached NPC changes
		// nothing.
		boolean found = false;
		Npc current = this.head;
		// 检查NPC是否在链表中
		while (current != null && !found) {
			if (current == npc) {
				found = true;
			}
			current = current.getNext();
		}
		// 如果未找到NPC，则直接返回
		if (!found) {
			return;
		}
		// 如果NPC是Hero类型，从specialObjects中移除
		if (npc instanceof Hero) {
			EventManager.getInstance().specialObjects.removeElement((Hero) npc);
		}
		// 如果头节点是要移除的NPC，更新头节点
		if (this.head == npc) {
			// The listener moves with the head, so onEvent keeps hearing from whichever NPC now
			// leads the chain.
			this.head.removeListener(this); // 移除头节点的监听器
			this.head = this.head.getNext(); // 更新头节点为下一个节点
			if (this.head != null) {
				this.head.addListener(this); // 将当前对象注册为新头节点的监听器
			}
		} else if (this.head != null) {
			// 否则，遍历链表找到NPC的前一个节点，并将其从链表中移除
			current = this.head;
			// Walks to the node just before npc so the chain can be relinked around it.
			while (current.getNext() != null && current.getNext() != npc) {
				current = current.getNext();
			}
			if (current.getNext() == npc) {
				if (npc.getNext() != null) {
					// 如果NPC不是最后一个节点，移除NPC并更新链表
					current.setNext(npc.getNext());
					npc.getNext().setPrevious(current); // 更新后继节点的前一个节点
				} else {
					// 如果NPC是最后一个节点，将其从链表中移除
					current.setNext((Npc) null); // 将当前节点的下一个节点设置为null
				}
			}
		}
		// 清空NPC的链表指针
		npc.setNext((Npc) null); // 将NPC的下一个节点设置为null
		// After unlinking, the rest of the chain is renumbered and the removed NPC gets depth 0.
		// It is resumed whatever the paused flag says, then joins the detached list, so tickAll
		// still updates it and findObjectAt can find it.
		npc.setPrevious((Npc) null); // 将NPC的前一个节点设置为null
		// 刷新所有NPC的深度
		refreshDepths();
		// 清空NPC的深度
		npc.setDepth(0); // 将NPC的深度设置为0
		// 恢复NPC
		npc.resume();
		// 如果NPC在detachedObjects中不存在，则将其添加到detachedObjects中
		if (!this.detachedObjects.contains(npc)) {
			this.detachedObjects.addElement(npc);
		}
	}

	// 注册所有对象（将它们添加到MapRenderer中以便渲染）
	public final void registerAll() {
		// 遍历所有分离的对象，并将它们注册到地图渲染器中
		for (int index = 0; index < this.detachedObjects.size(); index++) {
			// Only detached NPCs and Hero chain members are handed to MapRenderer; chain members
			// that are not Heroes are not added here.
			MapRenderer.getInstance().addSprite((Npc) this.detachedObjects.elementAt(index));
		}

		// 遍历所有特殊的对象，并将它们注册到地图渲染器中
		for (int index = 0; index < this.specialObjects.size(); index++) {
			Hero npc = (Hero) this.specialObjects.elementAt(index);
			MapRenderer.getInstance().addSprite(npc);
		}
	}

	// 添加一个新的分离对象
	public final void addNpc(Npc npc) {
		// 如果分离对象列表中没有当前对象，则将其添加到列表中
		if (!this.detachedObjects.contains(npc)) {
			// 遍历链表以检查该对象是否已经存在
			Npc linked = this.head;
			// An NPC that is already detached or already in the chain is not listed again, but
			// addSprite is still called for it every time.
			boolean found = false;

			while (linked != null) {
				if (linked == npc) {
					found = true;
					break;
				}

				linked = linked.getNext();
			}

			// 如果该对象不在链表中，则将其添加到分离对象列表中
			if (!found) {
				this.detachedObjects.addElement(npc);
			}
		}
		// 将该对象添加到地图渲染器中
		MapRenderer.getInstance().addSprite(npc);
	}

	// 从游戏中移除一个分离对象
	public final void removeNpc(Npc npc) {
		// 从分离对象列表中移除指定对象
		if (this.detachedObjects.contains(npc)) {
			this.detachedObjects.removeElement(npc);
		}

		// 遍历所有待执行的动作，找到并移除与指定对象相关的行为
		for (int index = 0; index < this.pendingActions.size(); index++) {
			Behavior behavior = (Behavior) this.pendingActions.elementAt(index);
			// Because of the break, only the first behavior acting on npc is removed; any later
			// behavior for the same NPC stays pending.
			if (behavior.actor == npc) {
				this.pendingActions.removeElementAt(index);
				break;
			}
		}
		// 从地图渲染器中移除指定对象
		MapRenderer.getInstance().removeSprite(npc);
	}

	// 清除所有分离对象和行为
	public final void clearAll() {
		// 获取 GameMain 实例，用于释放游戏对象
		GameData2 gameMain = GameData2.getInstance();

		// 遍历所有分离的对象，并释放它们
		for (int i = 0; i < this.detachedObjects.size(); i++) {
			// 获取第 i 个分离对象
			Npc npc = (Npc) this.detachedObjects.elementAt(i);
			// 释放游戏中的该对象
			gameMain.releaseObject(npc);
		}

		// Detached NPCs are released through GameMain before the list is emptied, and chain
		// members are left in place. Each pending behavior is then removed from its actor's
		// listeners and loses its actor reference.
		this.detachedObjects.removeAllElements();

		// 遍历所有待执行的行为，并清除它们的监听器和引用
		for (int i = 0; i < this.pendingActions.size(); i++) {
			// 获取第 i 个待执行的行为
			Behavior behavior = (Behavior) this.pendingActions.elementAt(i);
			// 从行为的执行者（actor）中移除监听器
			behavior.actor.removeListener(behavior);
			// 清空行为的执行者引用
			behavior.actor = null;
		}

		// 清除所有待执行的行为列表
		this.pendingActions.removeAllElements();
	}

	// 处理事件
	public final void onEvent(Npc npc) {
		// 检查是否有头节点，并且事件是由头节点触发的
		if (this.head != null && this.head == npc) {
			// 获取当前地图数据，并检查是否有对应的地图区域事件
			MapZone mapZone;
			// Only events from the head are handled. A zone at the head's position comes first:
			// its event is triggered and the head is activated. Otherwise a highlighted cell
			// becomes GameData's source and the head is activated, and if neither is found nothing
			// happens.
			if ((mapZone = GameData.getInstance().getCurrent().findRegion(this.head)) != null) {
				// 触发地图区域事件并激活头节点
				mapZone.getAction().execute();
				npc.startIdle();
			} else {
				// 否则检查是否有对应的高亮格子
				CellHighlight cellHighlight = null;
				if ((cellHighlight = GameData.getInstance().getCurrent().findTeleport(npc)) != null) {
					GameData.getInstance().setSource(cellHighlight);
					npc.startIdle();
				}
			}
		}
	}
}
