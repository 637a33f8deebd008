/*
 * Transforms image bytes by handing them, together with the two stored int tables, to
 * PngPatcher.patchPalette.
 */
package unnamed;

public final class KeyedFilter extends ByteFilter {

    private int[] primaryTable;
    private int[] secondaryTable;

    public KeyedFilter(int[] originalTable, int[] newTable) {
        this.primaryTable = originalTable;
        this.secondaryTable = newTable;
    }

    public final byte[] transform(byte[] raw) {
        return PngPatcher.patchPalette(raw, this.primaryTable, this.secondaryTable);
    }
}
