/*
 * Linked-list node with coordinates fixed at construction, a settable integer value, and a link to
 * the next node that stays null until setNext assigns one.
 */
package unnamed;

public final class ListNode {
   private int x;
   private int y;
   private int value;
   private ListNode next;

   public ListNode(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final int getX() {
      return x;
   }

   public final int getY() {
      return y;
   }

   public final void setValue(int val) {
      this.value = val;
   }

   public final int getValue() {
      return value;
   }

   public final void setNext(ListNode next) {
      this.next = next;
   }

   public final ListNode getNext() {
      return next;
   }
}
