package app.sparse;

/**
 * Static copy helpers between {@link IntArrayAccess} stores and int arrays.
 */

public class IntBufferUtil {
    /**
     * Copies from one store into another; does nothing for a zero length.
     *
     * @param source
     * @param sourceOffset
     * @param dest
     * @param destOffset
     * @param length
     */
    public static void copy(IntArrayAccess source, int sourceOffset, IntArrayAccess dest, int destOffset, int length) {
        // Only this store-to-store overload returns early on zero length. The array overloads pass
        // every length straight through.
        if (length == 0)    {
            return;
        }
        // The source store drives the copy and writes into dest through dest's own methods.
        source.readIntoStore(sourceOffset, dest, destOffset, length);
    }

    /**
     * @param source
     * @param sourceOffset
     * @param dest
     * @param destOffset
     * @param length
     */
    public static void copy(int[] source, int sourceOffset, IntArrayAccess dest, int destOffset, int length) {
        // The destination store handles page splitting and bounds itself.
        dest.writeFrom(source, sourceOffset, destOffset, length);
    }

    /**
     * @param source
     * @param sourceOffset
     * @param dest
     * @param destOffset
     * @param length
     */
    public static final void copy(IntArrayAccess source, int sourceOffset, int[] dest, int destOffset, int length) {
        source.readInto(sourceOffset, dest, destOffset, length);
    }

}
