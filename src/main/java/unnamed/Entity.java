/*
 * Holds the name, description and price that subclasses fill in through the protected fields; only
 * getDescription can be overridden.
 */
package unnamed;

/**
 * Base for objects identified by a name, a description and a price.
 */
public class Entity {

    protected String name;
    protected String description;
    protected int price;

    public String getDescription() {

        return description;
    }

    /**
     * @return The name of the entity.
     */
    public final String getName() {

        return name;
    }

    public final int getPrice() {

        return price;
    }
}
