/*
 * Holds a unit's member animations along with the indexes of its idle, normal and alternate parts.
 * copyMembers returns a new array filled with each member's copy().
 */
package unnamed;

public final class UnitType {
    
    private SpriteAnimation[] members;
       
    private byte idleIndex;
    private byte normalIndex;
    private byte alternateIndex;

    public UnitType(SpriteAnimation[] members, byte idleIndex, byte normalIndex, byte alternateIndex) {
        
        this.members = members;
        this.idleIndex = idleIndex;
        this.normalIndex = normalIndex;
        this.alternateIndex = alternateIndex;
    }

    public final byte getAlternateIndex() {
        return alternateIndex;
    }

    public final byte getIdleIndex() {
        return idleIndex;
    }

    /**
     * The array has the same length as members, and a null member would throw.
     */
    public final SpriteAnimation[] copyMembers() {

        SpriteAnimation[] copies = new SpriteAnimation[members.length];

        for (int i = 0; i < copies.length; i++) {

            copies[i] = members[i].copy();
        }

        return copies;
    }

    public final byte getNormalIndex() {
        return normalIndex;
    }
}
