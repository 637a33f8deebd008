/*
 * Abstract source that chooses an Actor, given a flag for allies.
 */
package unnamed;

public abstract class SpriteFactory
{
    public abstract Actor pickTarget(final boolean allyFlag);
}
