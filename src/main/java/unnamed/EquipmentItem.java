package unnamed;

public final class EquipmentItem extends Entity {

    private int quantity;
    private OptionItem effect;

    public EquipmentItem(String name, String desc, short iconType, int quantity, OptionItem effect) {
        this.name = name;
        this.description = desc;
        this.price = iconType;
        this.quantity = quantity;
        this.effect = effect;
    }

    public final int getQuantity() {
        return quantity;
    }

    public final OptionItem getLabels() {
        return effect;
    }
}
