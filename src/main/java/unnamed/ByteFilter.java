/*
 * Abstract step that maps one byte array to a transformed array.
 */
package unnamed;

public abstract class ByteFilter {

    public abstract byte[] transform(byte[] raw);
}
