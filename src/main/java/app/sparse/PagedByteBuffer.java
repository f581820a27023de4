package app.sparse;

import java.util.Vector;

/**
 * A {@link ByteBuffer} whose pages are allocated on the first non-zero write.
 *
 */

public final class PagedByteBuffer extends ByteBufferUtil implements ByteBuffer {

    private static final boolean ENABLED = true;

    private static final int UNIT = 1;

    /**
     * Replaced in the constructor. A missing page reads as zeros, so only non-zero writes allocate
     * storage.
     */
    private int pageSize = 500;

    private int capacity;

    /**
     * One slot per page. Each stays null until the first non-zero write to that page.
     */
    private final byte[][] pages;

    private final int pageCount;

    /**
     * Size of the final partial page, or 0 when capacity divides evenly. That page is allocated at
     * this size, not at pageSize.
     */
    private final int lastPageSize;

    /**
     * Sum of the lengths of the pages allocated so far. It only grows.
     */
    private int allocated;

    private String label;

    /**
     * Creates a buffer without a label and with the default page size.
     *
     * @param capacity
     *            the amount of storage.
     */

    public PagedByteBuffer(int capacity) {
        this(capacity, 500, null);
    }

    /**
     * Creates a buffer without a label and with a non-default page size.
     *
     * @param capacity
     *            the amount of storage.
     * @param pageSize
     *            the size of pages used for allocation.
     */

    public PagedByteBuffer(int capacity, int pageSize) {
        this(capacity, pageSize, null);
    }

    /**
     * Creates a buffer with the default page size.
     *
     * @param capacity
     *            the amount of storage.
     * @param label
     *            the identifier for logging and debugging.
     */

    public PagedByteBuffer(int capacity, String label) {
        this(capacity, 500, label);
    }

    /**
     * Creates a buffer with a specific label and a specified page size.
     *
     * @param capacity
     *            the amount of storage.
     * @param pageSize
     *            the size of pages used for allocating blocks.
     * @param label
     *            the identifier for logging and debugging.
     */

    public PagedByteBuffer(final int capacity, final int pageSize, final String label) {
        super();
        this.pageSize = pageSize;
        this.capacity = capacity;
        this.label = label;
        // A page size of zero or less falls back to 100. The size is then capped at capacity, so a
        // small buffer has a single page, and kept at 1 or more, so an empty one has no page.
        if (this.pageSize <= 0) {
            this.pageSize = 100;
        }
        this.pageSize = Math.max(1, Math.min(this.pageSize, capacity));
        if (capacity >= 0) {
            // Example: capacity 1234 with page size 500 gives 2 full pages and a last page of 234,
            // so 3 pages.
            int numPages = this.capacity / this.pageSize;
            this.lastPageSize = this.capacity - (numPages * this.pageSize);
            if (this.lastPageSize > 0) {
                numPages++;
            }
            this.pageCount = numPages;
            this.pages = new byte[this.pageCount][];
        } else {
            // A negative capacity leaves no page table.
            this.pages = null;
            this.pageCount = 0;
            this.lastPageSize = 0;
        }
    }

    /**
     * @see ByteBuffer#getCapacity()
     */

    public int getCapacity() {
        return this.capacity;
    }

    /**
     * @see ByteBuffer#getAllocated()
     */

    public final int getAllocated() {
        return this.allocated;
    }

    /**
     * @see ByteBuffer#getPageSize()
     */
    public int getPageSize() {
        return this.pageSize;
    }

    /**
     * @see ByteBuffer#put(int, byte)
     */
    public final void put(int offset, byte b) {
        final int p = offset / this.pageSize;
        // Writing 0 to a missing page is skipped, because that page already reads as 0.
        if ((this.pages[p] == null) && (b != 0)) {
            final int len;
            // Only the last page can be shorter than pageSize.
            if ((p == (this.pages.length - 1)) && (this.lastPageSize > 0)) {
                len = this.lastPageSize;
            } else {
                len = this.pageSize;
            }
            this.pages[p] = new byte[len];
            this.allocated += len;
        }
        if (this.pages[p] != null) {
            final int remainder = offset % this.pageSize;
            this.pages[p][remainder] = b;
        }
    }

    /**
     * @see ByteBuffer#get(int)
     */

    public final byte get(int offset) {
        final int p = offset / this.pageSize;
        final int remainder = offset % this.pageSize;
        byte b;
        if (this.pages[p] == null) {
            b = 0;
        } else {
            b = this.pages[p][remainder];
        }
        return b;
    }

    /**
     * @see ByteBuffer#putBytes(byte[], int, int, int)
     */

    public final void putBytes(byte[] source, int sourceOffset, int destOffset, int length) {
        Vector v = new Vector();
        // Splits the copy so each segment lands in exactly one destination page. Example: page
        // size 4, sourceOffset 1, destOffset 6 and length 7 give delta 5 and split points 1, 3, 7,
        // 8. These map to destination ranges 6..7, 8..11 and 12.
        int delta = destOffset - sourceOffset;
        int end = sourceOffset + length;
        // source offset at which the next destination page begins
        int boundary = destOffset / this.pageSize * this.pageSize - delta + this.pageSize;
        // Collect the split points at destination page boundaries
        v.addElement(new Integer(sourceOffset));
        for (; boundary < end; boundary += this.pageSize) {
            // Keeps the split points strictly increasing.
            if (elementAsInt(v.size() - 1, v) < boundary) {
                v.addElement(new Integer(boundary));
            }
        }
        v.addElement(new Integer(end));

        // scatter/gather, allocating as needed
        for (int i = 0; i < (v.size() - 1); i++) {
            int k = elementAsInt(i, v);
            int len = elementAsInt(i + 1, v) - k;
            int p = (k + delta) / this.pageSize;
            int remainder = (k + delta) % this.pageSize;
            // Putting a non-zero value is what makes put allocate the page. The copy below starts
            // at that same slot.
            if (this.pages[p] == null) {
                put((k + delta), (byte) -1);
            }
            System.arraycopy(source, k, this.pages[p], remainder, len);
        }
    }

    /**
     * @see ByteBuffer#getBytes(int, byte[], int, int)
     */

    public final void getBytes(int sourceOffset, byte[] dest, int destOffset, int length) {
        Vector v = new Vector();
        // Splits the copy on source page boundaries. Example: page size 4, sourceOffset 6 and
        // length 7 give split points 6, 8, 12, 13.
        int delta = destOffset - sourceOffset;
        int end = sourceOffset + length;
        // start of the page after the one holding sourceOffset
        int boundary = sourceOffset / this.pageSize * this.pageSize + this.pageSize;
        v.addElement(new Integer(sourceOffset));
        for (; boundary < end; boundary += this.pageSize) {
            if (elementAsInt(v.size() - 1, v) < boundary) {
                v.addElement(new Integer(boundary));
            }
        }
        v.addElement(new Integer(end));

        // scatter/gather
        for (int i = 0; i < (v.size() - 1); i++) {
            int k = elementAsInt(i, v);
            int len = elementAsInt(i + 1, v) - k;
            int p = k / this.pageSize;
            int remainder = k % this.pageSize;
            if (this.pages[p] != null) {
                System.arraycopy(this.pages[p], remainder, dest, (k + delta), len);
            } else {
                // A missing page is copied out as zeros.
                fill(dest, k + delta, len);
            }
        }
    }

    /**
     * @see ByteBuffer#getBytes(int, ByteBuffer, int, int)
     */

    public final void getBytes(int sourceOffset, ByteBuffer dest, int destOffset, int length) {
        Vector v = new Vector();
        int delta = destOffset - sourceOffset;
        int end = sourceOffset + length;
        // start of the page after the one holding sourceOffset
        int boundary = sourceOffset / this.pageSize * this.pageSize + this.pageSize;
        v.addElement(new Integer(sourceOffset));
        for (; boundary < end; boundary += this.pageSize) {
            if (elementAsInt(v.size() - 1, v) < boundary) {
                v.addElement(new Integer(boundary));
            }
        }
        v.addElement(new Integer(end));

        // scatter/gather
        for (int i = 0; i < (v.size() - 1); i++) {
            int k = elementAsInt(i, v);
            int len = elementAsInt(i + 1, v) - k;
            int p = k / this.pageSize;
            int remainder = k % this.pageSize;
            if (this.pages[p] != null) {
                dest.putBytes(this.pages[p], remainder, k + delta, len);
            } else {
                // A missing page becomes a fill on the destination instead of a copy.
                dest.fill(k + delta, len);
            }
        }
    }

    /**
     * Copies length bytes from source at sourceOffset into this buffer at destOffset.
     *
     * @param source
     * @param sourceOffset
     * @param destOffset
     * @param length
     */

    public final void writeTo(ByteBuffer source, int sourceOffset, int destOffset, int length) {
        // The direction is reversed from getBytes: this buffer is the target.
        source.getBytes(sourceOffset, this, destOffset, length);
    }

    public final void fill(int offset, int length) {
        byte[] b = new byte[Math.max(1, Math.min(50, getCapacity()))];

        int n = length / b.length;

        for (int i = 0; i <= n; i++) {
            int destOffset = offset + (i * b.length);
            if (destOffset < offset + length) {
                putBytes(b, 0, destOffset, Math.min(b.length, offset + length - destOffset));
            }
        }
    }

    private static final void fill(byte[] dest, int destOffset, int length) {
        byte[] b = new byte[Math.min(50, dest.length)];

        int n = length / b.length;

        for (int i = 0; i <= n; i++) {
            int offset = destOffset + (i * b.length);
            if (offset < destOffset + length) {
                System.arraycopy(b, 0, dest, offset, Math.min(b.length, destOffset + length - offset));
            }
        }
    }

    /**
     * The vector holds only Integer split points.
     */
    private static final int elementAsInt(int i, Vector v) {
        return ((Integer) v.elementAt(i)).intValue();
    }

}
