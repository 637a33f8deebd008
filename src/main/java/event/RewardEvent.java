/*
 * Applies an inventory change in one of two directions and reports each change as a chained
 * message. When isRemoval is false, it first checks gold and every listed item and equipment
 * stack, and on any shortfall runs the failure event without changing anything; otherwise it
 * deducts and reports losses. When isRemoval is true, it adds gold, items and equipment and
 * reports gains. Messages are TaskEvents linked with setNext, and the last one points at
 * onSuccess, so the whole chain runs from the first message.
 */
package event;

import unnamed.Inventory;
import unnamed.InventorySlot;
import unnamed.LayerEntry;

public final class RewardEvent extends GameEvent {

	private byte failureIndex;
	private byte successIndex;
	private GameEvent onFailure;
	private GameEvent onSuccess;
	private boolean isRemoval;

	public RewardEvent(boolean removal,
			LayerEntry[] extra, InventorySlot[] slots, int goldDelta) {
		// -1 means no linked event, so link leaves the matching field null.
		failureIndex = -1;
		successIndex = -1;
		gainPrefix = "获得";
		lossPrefix = "失去";
		itemLabel = "道具 ";
		equipLabel = "装备";
		goldLabel = "金钱";
		separator = " X ";
		isRemoval = removal;
		items = extra;
		equips = slots;
		this.goldDelta = goldDelta;
	}

	public final void setSuccessIndex(byte idx) {
		successIndex = idx;
	}

	public final void setFailureIndex(byte idx) {
		failureIndex = idx;
	}

	/**
	 * Uses the indices stored by the two setters, so those must be called before linking.
	 */
	protected final void link(GameEvent[] nodes) {
		if (successIndex != -1) {
			onSuccess = nodes[successIndex];
		}
		if (failureIndex != -1) {
			onFailure = nodes[failureIndex];
		}
	}

	public final void execute() {
		boolean resolved3 = true;
		Inventory testInventary = Inventory.getInstance();
		TaskEvent curEvent = null;
		TaskEvent firstEvent = null;
		int i;
		Inventory inventary;
		// With goldDelta 50 and gold 30, resolved3 becomes false, the item checks are skipped and
		// the failure event runs.
		if (!isRemoval) {
			resolved3 = testInventary.getGold() >= goldDelta;
			if (resolved3 && items != null) {
				// Each listed item is matched to the inventory stack with the same owner;
				// resolvedItems keeps those stacks so the deduction pass does not search again.
				resolvedItems = new LayerEntry[items.length];
				inventary = Inventory.getInstance();
				for (i = 0; i < items.length; i++) {
					LayerEntry entry = inventary
							.findStack(items[i].getOwner());
					if (entry == null || entry.getCount() < items[i].getCount()) {
						resolved3 = false;
						resolvedItems = null;
						break;
					}
					resolvedItems[i] = entry;
				}
			}
			if (resolved3 && equips != null) {
				resolvedEquips = new InventorySlot[equips.length];
				inventary = Inventory.getInstance();
				for (i = 0; i < equips.length; i++) {
					InventorySlot slot = inventary
							.findSlot(equips[i].getItem());
					if (slot == null || slot.getCount() < equips[i].getCount()) {
						resolved3 = false;
						resolvedEquips = null;
						break;
					}
					resolvedEquips[i] = slot;
				}
			}
			// Nothing has been deducted yet, because every check runs before the first removal.
			if (!resolved3) {
				if (onFailure != null)
					onFailure.execute();
				return;
			}
			// A gold delta of zero or less skips both the deduction and its message.
			if (goldDelta > 0) {
				testInventary.removeGold(goldDelta);
				firstEvent = new TaskEvent(lossPrefix + goldLabel + goldDelta);
				curEvent = firstEvent;
			}
			if (items != null)
				for (i = 0; i < resolvedItems.length; i++) {
					testInventary.reduceStack(resolvedItems[i], items[i]
							.getCount());
					// Items whose owner kind is 2 are still deducted but get no message, and zero
					// counts are not reported.
					if (items[i].getCount() > 0
							&& items[i].getOwner()
									.getKind() != 2) {
						if (firstEvent == null) {
							curEvent = new TaskEvent(lossPrefix + itemLabel
									+ resolvedItems[i].getDetail().getName()
									+ separator + items[i].getCount());
							firstEvent = curEvent;
						} else {
							TaskEvent message = new TaskEvent(lossPrefix
									+ itemLabel
									+ resolvedItems[i].getDetail()
											.getName() + separator
									+ items[i].getCount());
							curEvent.setNext(message);
							curEvent = message;
						}
					}
				}
			if (equips != null)
				for (i = 0; i < resolvedEquips.length; i++) {
					testInventary.reduceSlot(resolvedEquips[i], equips[i]
							.getCount());
					if (equips[i].getCount() > 0) {
						if (firstEvent == null) {
							curEvent = new TaskEvent(lossPrefix + equipLabel
									+ resolvedEquips[i].getItem().getName()
									+ separator + equips[i].getCount());
							firstEvent = curEvent;
						} else {
							TaskEvent message = new TaskEvent(lossPrefix
									+ equipLabel
									+ resolvedEquips[i].getItem().getName()
									+ separator + equips[i].getCount());
							curEvent.setNext(message);
							curEvent = message;
						}
					}
				}
			// curEvent is the last message, so onSuccess runs after every message instead of at
			// once; with no messages, onSuccess runs directly.
			if (firstEvent != null && curEvent != null) {
				curEvent.setNext(onSuccess);
				firstEvent.execute();
			} else if (onSuccess != null) {
				onSuccess.execute();
				return;
			}
		} else {
			if (goldDelta > 0) {
				testInventary.addGold(goldDelta);
				firstEvent = new TaskEvent(gainPrefix + goldLabel + goldDelta);
				curEvent = firstEvent;
			}
			if (items != null)
				for (i = 0; i < items.length; i++) {
					// Each grant adds a new LayerEntry built from the template's owner and count,
					// keeping the template itself out of the inventory.
					testInventary.addStack(new LayerEntry(items[i].getOwner(), items[i].getCount()));
					// Kind-2 owners are added silently; unlike the removal path, zero counts still
					// get a message.
					if (items[i].getOwner().getKind() != 2)
						if (firstEvent == null) {
							curEvent = new TaskEvent(gainPrefix + itemLabel
									+ items[i].getDetail().getName()
									+ separator + items[i].getCount());
							firstEvent = curEvent;
						} else {
							TaskEvent message = new TaskEvent(gainPrefix
									+ itemLabel
									+ items[i].getDetail().getName()
									+ separator + items[i].getCount());
							curEvent.setNext(message);
							curEvent = message;
						}
				}
			if (equips != null)
				for (i = 0; i < equips.length; i++) {
					// Every equipment grant is reported, with no kind filter.
					testInventary.addSlot(new InventorySlot(equips[i].getItem(), equips[i].getCount()));
					if (firstEvent == null) {
						curEvent = new TaskEvent(gainPrefix + equipLabel
								+ equips[i].getItem().getName() + separator
								+ equips[i].getCount());
						firstEvent = curEvent;
					} else {
						TaskEvent message = new TaskEvent(gainPrefix
								+ equipLabel + equips[i].getItem().getName()
								+ separator + equips[i].getCount());
						curEvent.setNext(message);
						curEvent = message;
					}
				}
			if (firstEvent != null && curEvent != null) {
				curEvent.setNext(onSuccess);
				firstEvent.execute();
			} else if (onSuccess != null)
				onSuccess.execute();
		}
		return;
	}

	/**
	 * Message fragments set once in the constructor; each line is prefix + label + name +
	 * separator + count, while gold lines omit the name and separator.
	 */
	private String gainPrefix;
	private String lossPrefix;
	private LayerEntry[] resolvedItems;
	private String equipLabel;
	private String goldLabel;
	private String itemLabel;
	private String separator;
	private LayerEntry[] items;
	private InventorySlot[] resolvedEquips;
	private InventorySlot[] equips;
	private int goldDelta;
}
