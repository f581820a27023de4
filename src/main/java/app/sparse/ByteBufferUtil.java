package app.sparse;

/**
 * Static copy helpers between {@link ByteBuffer} stores and byte arrays.
 */

public class ByteBufferUtil {
    /**
     * Copies from one store into another; does nothing for a zero length.
     *
     * @param source
     * @param sourceOffset
     * @param dest
     * @param destOffset
     * @param length
     */
    public static void copy(ByteBuffer source, int sourceOffset, ByteBuffer dest, int destOffset, int length) {
        // Only this store-to-store overload returns early on zero length. The array overloads pass
        // every length straight through.
        if (length == 0)    {
            return;
        }

        // The source store drives the copy and writes into dest through dest's own methods.
        source.getBytes(sourceOffset, dest, destOffset, length);
    }

    /**
     * @param source
     * @param sourceOffset
     * @param dest
     * @param destOffset
     * @param length
     */
    public static void copy(byte[] source, int sourceOffset, ByteBuffer dest, int destOffset, int length) {
        // The destination store handles page splitting and bounds itself.
        dest.putBytes(source, sourceOffset, destOffset, length);
    }

    /**
     * @param source
     * @param sourceOffset
     * @param dest
     * @param destOffset
     * @param length
     */
    public static final void copy(ByteBuffer source, int sourceOffset, byte[] dest, int destOffset, int length) {
        source.getBytes(sourceOffset, dest, destOffset, length);
    }

}
