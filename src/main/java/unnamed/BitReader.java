/*
 * Reads values from a byte stream as a bit stream, taking each byte's bits lowest first and
 * placing them into the result lowest first. One byte is buffered between calls, so reads are not
 * byte-aligned: after a readBoolean, every later readByte straddles two stream bytes.
 */
package unnamed;

import java.io.IOException;

public final class BitReader {
   private java.io.InputStream input;
   private int bitsLeft;
   private int currentByte;
   private String charset;

   public BitReader(java.io.InputStream input) {
      charset = "UTF-8";
      this.input = input;
      bitsLeft = 0;
      currentByte = 0;
   }

   private int readBits(int count) {
      try {
         int result = 0;

         for(int i = 0; i < count; ++i) {
            if (bitsLeft == 0) {
               currentByte = input.read();
               bitsLeft = 8;
            }

            // Takes bit (8 - bitsLeft) of the buffered byte and puts it at bit i, so reading 8
            // bits from a fresh byte returns that byte unchanged.
            result |= ((currentByte >>> 8 - bitsLeft) & 1) << i;
            --bitsLeft;
         }

         return result;
      } catch (java.io.IOException ex) {
         throw BitReader.<RuntimeException>sneakyThrow(ex);
      }
   }

   public final byte readByte() {
      return (byte)this.readBits(8);
   }

   public final boolean readBoolean() {
      return this.readBits(1) == 1;
   }

   public final short readSigned12() {
      int value = this.readBits(12);
      int msb;
      if ((msb = (value & 0x00000800)) != 0) {
         // Bit 11 is a sign flag over an 11-bit magnitude: 0x805 clears to 5 and becomes -5.
         value = -(value ^ msb);
      }

      return (short)value;
   }

   public final short readShort() {
      return (short)this.readBits(16);
   }

   public final int readInt() {
      return this.readBits(32);
   }

   public final String readString() {
      try {
         byte[] b = new byte[this.readBits(32)];

         for(int i = 0; i < b.length; ++i) {
            b[i] = (byte)this.readBits(8);
         }

         return new String(b, 0, b.length, charset);
      } catch (IOException ex) {
         throw BitReader.<RuntimeException>sneakyThrow(ex);
      }
   }

   // Rethrows a checked exception unchanged without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
