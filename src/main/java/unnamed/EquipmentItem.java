/*
 * Purchasable item that adds a kind code and an OptionItem effect to the name, description and
 * price inherited from Entity, all fixed in the constructor.
 */
package unnamed;

public final class EquipmentItem extends Entity {

    private int kind;
    private OptionItem effect;

    public EquipmentItem(String name, String desc, short price, int kind, OptionItem effect) {
        this.name = name;
        this.description = desc;
        this.price = price;
        this.kind = kind;
        this.effect = effect;
    }

    public final int getKind() {
        return kind;
    }

    public final OptionItem getEffect() {
        return effect;
    }
}
