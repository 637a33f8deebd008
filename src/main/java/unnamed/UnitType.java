/*
 * Holds a unit's member animations along with the indexes of its idle, normal and alternate parts.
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

    public final byte getAlternateIndex() {
        return maxCount;
    }

    public final byte getIdleIndex() {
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

    public final byte getNormalIndex() {
        return minCount;
    }
}
