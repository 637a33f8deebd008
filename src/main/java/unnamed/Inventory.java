/*
 * Keeps the player's gold and two singleton-held lists: LayerEntry stacks keyed by an
 * EquipmentItem owner, and InventorySlot entries keyed by an Equipment item. Adding merges into an
 * existing entry that holds the same object by reference, so each definition occupies at most one
 * entry per list. Reducing drops an entry once its count runs out. Buying and selling adjust gold
 * as a side effect. save and load write and read gold, then slots, then stacks, in one fixed order
 * that both methods must keep in step.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Inventory {
    
    /**
     * Elements are LayerEntry. Capacity grows by 10.
     */
    private Vector itemStacks = new Vector(10, 10);
    /**
     * Elements are InventorySlot.
     */
    private Vector slotStacks = new Vector(10, 10);
    private static Inventory instance = new Inventory();
    
    /**
     * No method here checks the balance before subtracting, so it can go below zero.
     */
    private long gold;
    
    // INSTANCE
    
    public static Inventory getInstance() {
        return instance;
    }
    
    // PERSISTENCE
    
    public final void clear() {
        itemStacks.removeAllElements();
        slotStacks.removeAllElements();
        gold = 0;
    }
    
    /**
     * Layout is gold as a long, then the slot count and, per slot, a short GameData2 index and a
     * short count, then the same pair list for item stacks. load must read in exactly this order.
     */
    public final void save(DataOutputStream dos) throws IOException {
        dos.writeLong(gold);
        
        // slot stacks
        InventorySlot[] slots = getSlotStacks();
        dos.writeShort(slots.length);
        for (int i=0;i<slots.length;i++) {
            dos.writeShort(GameData2.getInstance().indexOf(slots[i].getItem()));
            dos.writeShort(slots[i].getCount());
        }
        
        // item stacks
        LayerEntry[] stacks = this.getItemStacks();
        dos.writeShort(stacks.length);
        for (int i=0;i<stacks.length;i++) {
            dos.writeShort(GameData2.getInstance().indexOf(stacks[i].getOwner()));
            dos.writeShort(stacks[i].getCount());
        }
    }
    
    /**
     * Gold is replaced, but entries are appended through addSlot/addStack, so they merge with
     * whatever is already present. Call clear first to load into an empty inventory.
     */
    public final void load(DataInputStream dis) throws IOException {
        gold = dis.readLong();
        
        // slot stacks
        short slotIndex;
        short cnt = dis.readShort();
        for (int i=0;i<cnt;i++) {
            slotIndex = dis.readShort();
            short count = dis.readShort();
            
            Equipment equipment = GameData2.getInstance().getEquipmentDef(slotIndex);
            this.addSlot(new InventorySlot(equipment, count));
        }
        
        // item stacks
        short stackIndex;
        cnt = dis.readShort();
        for (int i=0;i<cnt;i++) {
            stackIndex = dis.readShort();
            short count = dis.readShort();
            
            EquipmentItem equipDef = GameData2.getInstance().getEntityDef(stackIndex);
            this.addStack(new LayerEntry(equipDef, count));
        }
    }
    
    // SPECIFIC
    
    public final int[] countByType(Entity[] details) {
        int[] counts = new int[details.length];
        
        if (details instanceof EquipmentItem[]) {
            LayerEntry stack;
            
            for (int i=0;i<itemStacks.size();i++) {
                stack = (LayerEntry) itemStacks.elementAt(i);
                
                for (int j=0;j<details.length;j++) {
                    if (stack.getDetail() == details[j]) {
                        // Assigned rather than added, so if two entries match, the later one wins.
                        counts[j] = stack.getCount();
                    }
                }
            }
            
        } else if (details instanceof Equipment[]) {
            InventorySlot slot;
            
            for (int i=0;i<slotStacks.size();i++) {
                slot = (InventorySlot) slotStacks.elementAt(i);
                
                for (int j=0;j<details.length;j++) {
                    if (slot.getDetail() == details[j]) {
                        counts[j] = slot.getCount();
                    }
                }
            }
        }
        
        return counts;
    }
    
    /**
     * The stack is removed only when its count becomes exactly 0, whereas reduceSlot removes at 0
     * or below.
     */
    public final void reduceStack(LayerEntry stack, int byAmount) {
        stack.setCount(stack.getCount() - byAmount);
        if (stack.getCount() == 0) {
            itemStacks.removeElement(stack);
        }
    }
    
    /**
     * Returns a new array: first the item stacks whose owner kind is 0, in list order, then every
     * slot entry.
     */
    public final SlotHolder[] getAllEntries() {
        Vector all = new Vector(10, 10);
        
        LayerEntry entry;
        for (int i=0;i<itemStacks.size();i++) {
            entry = (LayerEntry) itemStacks.elementAt(i);
            if (entry.getOwner().getKind() == 0) {
                all.addElement(entry);
            }
        }
        
        for (int i=0;i<slotStacks.size();i++) {
            all.addElement((InventorySlot) slotStacks.elementAt(i));
        }
        
        SlotHolder[] entries = new SlotHolder[all.size()];
        for (int i=0;i<entries.length;i++) {
            entries[i] = (SlotHolder) all.elementAt(i);
        }
        return entries;
    }
    
    /**
     * The full price is subtracted before one unit is added. Any Entity that is not an
     * EquipmentItem is cast to Equipment, so other types throw ClassCastException.
     */
    public final void addItem(Entity item) {
        gold -= item.getPrice();
        
        if (item instanceof EquipmentItem) {
            addStack(new LayerEntry((EquipmentItem) item, 1));
        } else {
            addSlot(new InventorySlot((Equipment) item, 1));
        }
    }
    
    public final void removeItem(SlotHolder holder) {
        // The refund is half the price with integer division, so a price of 15 returns 7.
        gold += holder.getDetail().getPrice()/2;
        
        if (holder instanceof LayerEntry) {
            reduceStack((LayerEntry) holder, 1);
        } else {
            reduceSlot((InventorySlot) holder, 1);
        }
    }
    
    // STACKS
    
    public final void addStack(LayerEntry stack) {
        // Matches on owner by reference. If a match is found, the given stack's count is added to
        // it and the passed object itself is not stored.
        LayerEntry dupe = null;
        
        LayerEntry entry;
        
        for (int i=0;i<itemStacks.size();i++) {
            entry = (LayerEntry) itemStacks.elementAt(i);
            
            if (entry.getOwner() == stack.getOwner()) {
                dupe = entry;
                break;
            }
        }
        
        if (dupe != null) {
            dupe.setCount(dupe.getCount() + stack.getCount());
        } else {
            itemStacks.addElement(stack);
        }
    }
    
    public final void removeStack(LayerEntry stack) {
        itemStacks.removeElement(stack);
    }
    
    public final LayerEntry findStack(EquipmentItem equipDef) {
        LayerEntry entry;
        
        for (int i=0;i<itemStacks.size();i++) {
            entry = (LayerEntry) itemStacks.elementAt(i);
            
            if (entry.getOwner() == equipDef) {
                return entry;
            }
        }
        return null;
    }
    
    /**
     * Filters by the owner's kind into a new array, so the result does not change when the list
     * does.
     */
    public final LayerEntry[] findStacksByState(int kind) {
        Vector equipments = new Vector(itemStacks.size());
        
        LayerEntry entry;
        
        for (int i=0;i<itemStacks.size();i++) {
            entry = (LayerEntry) itemStacks.elementAt(i);
            
            if (entry.getOwner().getKind() == kind) {
                equipments.addElement(entry);
            }
        }
        
        LayerEntry[] equips = new LayerEntry[equipments.size()];
        equipments.copyInto(equips);
        equipments.removeAllElements();
        return equips;
    }
    
    /**
     * Returns a copy; save iterates this copy rather than the live Vector.
     */
    public final LayerEntry[] getItemStacks() {
        LayerEntry[] stacks = new LayerEntry[itemStacks.size()];
        itemStacks.copyInto(stacks);
        return stacks;
    }
    
    // SLOTS
    
    public final InventorySlot[] findSlots(int part, int sex) {
        // The result keeps the order of the slot list.
        Vector equipments = new Vector(slotStacks.size());
        
        InventorySlot slot;
        
        for (int i=0;i<slotStacks.size();i++) {
            slot = (InventorySlot) slotStacks.elementAt(i);
            
            // gender 2 matches either sex
            if (slot.getItem().getPart() == part &&
                    (slot.getItem().getGender() == sex ||
                    slot.getItem().getGender() == 2)) {
                equipments.addElement(slot);
            }
        }
        
        InventorySlot[] equips = new InventorySlot[equipments.size()];
        equipments.copyInto(equips);
        equipments.removeAllElements();
        return equips;
    }
    
    public final InventorySlot findSlot(Equipment equipDef) {
        InventorySlot slot;
        
        for (int i=0;i<slotStacks.size();i++) {
            slot = (InventorySlot) slotStacks.elementAt(i);
            
            if (slot.getItem() == equipDef) {
                return slot;
            }
        }
        return null;
    }
    
    public final InventorySlot[] getSlotStacks() {
        InventorySlot[] slots = new InventorySlot[slotStacks.size()];
        slotStacks.copyInto(slots);
        return slots;
    }
    
    public final void addSlot(InventorySlot slot) {
        InventorySlot dupe = null;
        
        InventorySlot inventorySlot;
        
        for (int i=0;i<slotStacks.size();i++) {
            inventorySlot = (InventorySlot) slotStacks.elementAt(i);
            
            if (inventorySlot.getItem() == slot.getItem()) {
                dupe = inventorySlot;
                break;
            }
        }
        
        if (dupe != null) {
            dupe.setCount(dupe.getCount() + slot.getCount());
        } else {
            slotStacks.addElement(slot);
        }
    }
    
    /**
     * Removes at zero or below, so reducing by more than the count still drops the slot.
     */
    public final void reduceSlot(InventorySlot slot, int amount) {
        slot.setCount(slot.getCount() - amount);
        
        if (slot.getCount() <= 0) {
            slotStacks.removeElement(slot);
        }
    }
    
    /**
     * Drops the slot whatever its count, without changing the count.
     */
    public final void removeSlot(InventorySlot slot) {
        slotStacks.removeElement(slot);
    }
    
    // GOLD
    
    public final void addGold(int amount) {
        gold += amount;
    }
    
    public final void removeGold(int amount) {
        gold -= amount;
    }
    
    public final long getGold() {
        return gold;
    }
}
