/*
 * Slot that holds one Equipment and its count, exposing the same item as an Entity through
 * getDetail.
 */
package unnamed;

public final class InventorySlot extends SlotHolder {

    private Equipment item;

    public InventorySlot(Equipment item, int count) {
        this.item = item;
        this.count = count;
    }

    public final Equipment getItem() {
        return item;
    }

    public final void setCount(int count){
        this.count = count;
    }

    public final Entity getDetail() {
        return item;
    }
}
