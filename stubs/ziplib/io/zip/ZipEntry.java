/*
 * Stand-in for the ZipLib library's zip entry, which can't be had: holds an entry's name, sizes,
 * method and local header offset as the program's zip classes set and read them.
 */
package ziplib.io.zip;

public class ZipEntry {

    /** Marks the entry for extraction. */
    public boolean selected;

    private final String name;
    private long uncompressedSize;
    private long compressedSize;
    private int method;
    private long offset;

    public ZipEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getUncompressedSize() {
        return uncompressedSize;
    }

    public void setUncompressedSize(long size) {
        uncompressedSize = size;
    }

    public long getCompressedSize() {
        return compressedSize;
    }

    public void setCompressedSize(long size) {
        compressedSize = size;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    /** Offset of the entry's local header in the archive. */
    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }
}
