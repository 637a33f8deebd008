/*
 * Abstract option: subclasses decide whether a Hero is accepted, act with or without one, and a
 * fixed flag reports whole-party scope.
 */
package unnamed;

public abstract class OptionItem {
	private boolean wholeParty;

	public OptionItem(boolean wholeParty) {
		this.wholeParty = wholeParty;
	}

	public final boolean isWholeParty() {
		return this.wholeParty;
	}

	public abstract boolean accept(Hero player);

	public abstract void execute();

	public abstract void apply(Hero player);
}
