/*
 * Equipment item for one body slot and gender, holding up to eight flat or percentage stat
 * modifiers indexed like statNames. setStat fills them, getDescription turns them into cached
 * text, and getStatBonus computes one modifier's effect on a stat value.
 */
package unnamed;

public final class Equipment extends Entity {
   private byte part;
   public static final String[] partNames = new String[]{"灵珠", "头部", "身体", "手部", "足部", "饰物", "法宝"};
   private byte gender;
   private static String[] genderNames = new String[]{"男用", "女用", ""};
   public static final String[] statNames = new String[]{"体质", "灵气", "攻击", "防御", "法伤", "法抗", "幸运", "速度"};
   private boolean[] percentFlags = new boolean[8];
   private short[] statValues = new short[8];
   private String extraText;

   public Equipment(String name, String extraText, byte part, byte gender, int price) {
      this.part = part;
      this.gender = gender;
      this.price = price;
      this.name = name;
      this.extraText = extraText;
   }

   /**
    * The text is built once and kept in description, so setStat calls made after the first call
    * here do not change it.
    */
   public final String getDescription() {
      if (this.description == null) {
         StringBuffer buffer;
         (buffer = new StringBuffer()).append(genderNames[this.gender]);
         buffer.append(partNames[this.part]);
         buffer.append("装备");

         // The gender/part prefix always ends in 装备, so the buffer is never empty and each nonzero
         // stat is preceded by a comma. For example, gender 0, part 2 and stat 2 = 15 give
         // 男用身体装备,攻击+15; negative values carry their own minus sign.
         for(int i = 0; i < this.statValues.length; ++i) {
            if (this.statValues[i] != 0) {
               if (buffer.length() != 0) {
                  buffer.append(',');
               }

               buffer.append(statNames[i]);
               if (this.statValues[i] > 0) {
                  buffer.append('+');
               }

               buffer.append(this.statValues[i]);
               if (this.percentFlags[i]) {
                  buffer.append('%');
               }
            }
         }

         if (this.extraText != null && this.extraText.length() > 0) {
            if (buffer.length() > 0) {
               buffer.append(',');
            }

            buffer.append(this.extraText);
         }

         this.description = buffer.toString();
      }

      return this.description;
   }

   public final void setStat(byte stat, boolean percent, short value) {
      this.percentFlags[stat] = percent;
      this.statValues[stat] = value;
   }

   public final int getGender() {
      return this.gender;
   }

   public final int getPart() {
      return this.part;
   }

   /**
    * Percent bonuses are computed in fixed point and rounded: value 200 with a 15% modifier gives
    * 200*15/100 = 30. A flat modifier is returned as is, whatever value is passed.
    */
   public final int getStatBonus(byte stat, int value) {
      if (this.statValues[stat] != 0) {
         if (this.percentFlags[stat]) {
            int fixed = FixedMath.toFixed(value);
            value = FixedMath.divide(FixedMath.toFixed(this.statValues[stat]), FixedMath.toFixed(100));
            fixed = FixedMath.multiply(fixed, value);
            return FixedMath.roundFixed(fixed);
         } else {
            return this.statValues[stat];
         }
      } else {
         return 0;
      }
   }
}
