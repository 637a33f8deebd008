/*
 * Base for a slot holding a count of the Entity returned by getDetail.
 */
package unnamed;

public abstract class SlotHolder {
   protected int count;

   public abstract Entity getDetail();

   public final int getCount() {
      return this.count;
   }
}
