package unnamed;

public abstract class SpriteFactory
{
    public abstract Actor createUnit(final boolean allyFlag);
}
