package unnamed;

public abstract class OptionItem {
	private boolean enabled;

	public OptionItem(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean getEnabled() {
		return this.enabled;
	}

	public abstract boolean accept(Hero player);

	public abstract void execute();

	public abstract void apply(Hero player);
}
