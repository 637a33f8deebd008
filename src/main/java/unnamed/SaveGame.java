/*
 * Describes one saved game by its timestamp, name, record id and a date label formatted once at
 * construction. The static toBytes and fromBytes serialize the whole game state. Both pass a data
 * stream through the same singletons in the same order, so each singleton's load must consume
 * exactly what its save wrote.
 */
package unnamed;

import java.io.IOException;

public final class SaveGame {
   private String name;
   private long timestamp;
   private String dateText;
   private int recordId;
   /**
    * Separator characters appended after the month, day, hour, minute and second fields of the
    * date label.
    */
   private static char monthChar = 26376;
   private static char dayChar = 26085;
   private static char hourChar = 26102;
   private static char minuteChar = 20998;
   private static char secondChar = 31186;

   public SaveGame(long savedAt, String mapName, int recordId) {
      StringBuffer sb = new StringBuffer();
      java.util.Date date = new java.util.Date(savedAt);
      java.util.Calendar calendar;
      (calendar = java.util.Calendar.getInstance()).setTime(date);
      // Calendar months are zero-based, hence the + 1. Fields are not zero-padded, so minute 5
      // appends 5, not 05.
      sb.append(calendar.get(java.util.Calendar.MONTH) + 1);
      sb.append(monthChar);
      sb.append(calendar.get(java.util.Calendar.DAY_OF_MONTH));
      sb.append(dayChar);
      sb.append(calendar.get(java.util.Calendar.HOUR_OF_DAY));
      sb.append(hourChar);
      sb.append(calendar.get(java.util.Calendar.MINUTE));
      sb.append(minuteChar);
      sb.append(calendar.get(java.util.Calendar.SECOND));
      sb.append(secondChar);
      this.dateText = sb.toString();
      this.timestamp = savedAt;
      this.name = mapName;
      this.recordId = recordId;
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   public final String getDateText() {
      return this.dateText;
   }

   public final String getName() {
      return this.name;
   }

   public final int getRecordId() {
      return this.recordId;
   }

   public static byte[] toBytes() {
      try {
         java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
         java.io.DataOutputStream out;
         (out = new java.io.DataOutputStream(baos)).writeBoolean(false);
         Inventory.getInstance().save(out);
         GameData.getInstance().save(out);
         GameData2.getInstance().saveState(out);
         EventManager.getInstance().save(out);
         // The current GameData entry's name goes last; fromBytes reads it back as the pending
         // name.
         out.writeUTF(GameData.getInstance().getCurrent().getName());
         out.flush();
         out.close();
         return baos.toByteArray();
      } catch (Exception e) {
         e.printStackTrace();
         // On any exception the stack trace is printed and null is returned instead of a partial
         // array.
         return null;
      }
   }

   public static void fromBytes(byte[] data) throws IOException {
      try {
         java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(data);
         java.io.DataInputStream in;
         (in = new java.io.DataInputStream(bais)).readBoolean();
         Inventory.getInstance().load(in);
         GameData.getInstance().load(in);
         GameData2.getInstance().loadState(in);
         EventManager.getInstance().load(in);
         // The stored name is only handed to setPendingName here, not applied.
         GameData.getInstance().setPendingName(in.readUTF());
         in.close();
      } catch (IOException e) {
         e.printStackTrace();
         throw e;
      }

   }
}
