package unnamed;

public abstract class SlotHolder {
   protected int slot;

   public abstract Entity getDetail();

   public final int getCount() {
      return this.slot;
   }
}
