package unnamed;

public final class InventorySlot extends SlotHolder {

    private Equipment item;

    public InventorySlot(Equipment item, int index) {
        this.item = item;
        this.slot = index;
    }

    public final Equipment getItem() {
        return item;
    }

    public final void setIndex(int index){
        this.slot = index;
    }

    public final Entity getDetail() {
        return item;
    }
}
