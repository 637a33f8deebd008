package unnamed;

// Status of type 9; nothing in battle reads more of it than its value from table.bin.
public final class Poison extends Skill {

    public static byte stackLimit;

    public Poison(Actor owner) {
        super((byte) 9, owner);
    }
}
