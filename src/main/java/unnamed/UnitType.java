/*
 * Holds a group's member animations along with a rarity and a minimum and maximum count.
 * copyMembers returns a new array filled with each member's copy().
 */
package unnamed;

public final class UnitType {
    
    private SpriteAnimation[] members;
       
    private byte rarity;
    private byte minCount;
    private byte maxCount;

    public UnitType(SpriteAnimation[] members, byte rarity, byte minCount, byte maxCount) {
        
        this.members = members;
        this.rarity = rarity;
        this.minCount = minCount;
        this.maxCount = maxCount;
    }

    public final byte getMaxCount() {
        return maxCount;
    }

    public final byte getRarity() {
        return rarity;
    }

    /**
     * The array has the same length as members, and a null member would throw.
     */
    public final SpriteAnimation[] copyMembers() {

        SpriteAnimation[] temp = new SpriteAnimation[members.length];

        for (int i = 0; i < temp.length; i++) {

            temp[i] = members[i].copy();
        }

        return temp;
    }

    public final byte getMinCount() {
        return minCount;
    }
}
