/*
 * Base for effects decoded from a bit stream. read takes a kind byte and a signed 12-bit value,
 * then the fields for that kind, and builds the matching subclass; each subclass supplies update,
 * evaluate against an actor, and copy.
 */
package unnamed;

public abstract class Effect {

    protected int kind;

    public Effect(int kind) {
        this.kind = kind;
    }

    public abstract void update();

    public abstract int evaluate(Actor base);

    public abstract Effect copy();

    /**
     * Fields are read in a fixed order for each kind, and kinds 0 to 2 share a divisor byte
     * followed by a 12-bit multiplier. Kind 6 reads nothing after the value. An unknown kind
     * returns null, leaving the reader just past the value.
     */
    public static Effect read(BitReader reader) {
        byte kind = reader.readByte();
        short value = reader.readSigned12();
        switch (kind) {
            case 0: {
                byte divisor = reader.readByte();
                short multiplier = reader.readSigned12();
                return new StatBuffEffect(value, divisor, multiplier);
            }
            case 1: {
                byte divisor = reader.readByte();
                short multiplier = reader.readSigned12();
                return new WeakestTargetEffect(value, divisor, multiplier);
            }
            case 2: {
                byte divisor = reader.readByte();
                short multiplier = reader.readSigned12();
                return new WearBonus(value, divisor, multiplier);
            }
            case 3: {
                short delta = reader.readSigned12();
                return new IncrementSequence(value, delta);
            }
            case 4: {
                boolean isIntermittent = reader.readBoolean();
                byte side = reader.readByte();
                short effectId = reader.readSigned12();
                return new ConditionalEffect(value, isIntermittent, side, effectId);
            }
            case 5: {
                short reqCount = reader.readSigned12();
                return new CountdownEffect(value, reqCount);
            }
            case 6:
                return new EmptySlotCondition(value);
            default:
                return null;
        }
    }
}
