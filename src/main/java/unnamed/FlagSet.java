/*
 * Party option that carries a boolean array for callers to read. accept rejects every hero.
 * execute hands each hero held by the EventManager singleton to apply, whose body is empty.
 */
package unnamed;

public final class FlagSet extends OptionItem {
    
    private boolean[] flags;
    
    public FlagSet(boolean wholeParty, boolean[] flags) {
        super(wholeParty);
        
        this.flags = flags;
    }
    
    public final boolean[] getFlags() {
        return flags;
    }
    
    public final boolean accept(Hero hero) {
        return false;
    }
    
    public final void execute() {
        EventManager eventManager;
        
        for (int i=0;i<(eventManager = EventManager.getInstance()).getHeroCount();i++) {
            this.apply(eventManager.getHero(i));
        }
    }
    
    public final void apply(Hero hero) {}
}
