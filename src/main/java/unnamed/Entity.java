/*
 * Holds the key, display name and index that subclasses fill in through the protected fields; only
 * getDisplayName can be overridden.
 */
package unnamed;

/**
 * Base for objects identified by a key, a display name and an index.
 */
public class Entity {

    protected String key;
    protected String displayName;
    protected int index;

    public String getDisplayName() {

        return displayName;
    }

    /**
     * @return The key of the entity.
     */
    public final String getKey() {

        return key;
    }

    public final int getIndex() {

        return index;
    }
}
