/*
 * Holds one shop entry: display name, pre-wrapped description lines, price, kind and level. These
 * are read through static accessors, which ShopMenu uses for the info box and for the purchase
 * call.
 */
package unnamed;

final class ShopItem {
   private String name;
   private String[] descLines;
   private int kind;
   private int price;
   private int level;

   public ShopItem(ShopMenu menu, String name, String[] descLines, byte price, int kind, int level) {
      this.name = name;
      this.descLines = descLines;
      this.level = level;
      this.kind = kind;
      this.price = price;
   }

   static String[] getDescLines(ShopItem item) {
      return item.descLines;
   }

   static String getName(ShopItem item) {
      return item.name;
   }

   static int getPrice(ShopItem item) {
      return item.price;
   }

   static int getKind(ShopItem item) {
      return item.kind;
   }

   static int getLevel(ShopItem item) {
      return item.level;
   }
}
