package app.sparse;

/**
 * An abstraction of a buffer providing Random Access. Implementations can
 * optimize this storage for size by implementing transparent compression of
 * blocks of data or by implementing a sparse data structure.
 */

public interface ByteBuffer {

    /**
     * Gets the capacity in bytes of this object.
     *
     * @return the number of bytes this can store.
     */
    public int getCapacity();

    /**
     * Gets the number of bytes that have actually been allocated to store data.
     *
     * @return the number of bytes that have been allocated
     */
    public int getAllocated();

    /**
     * Gets the size of pages for paged implementations
     *
     * @return the size of storage blocks
     */
    public int getPageSize();

    /**
     * Puts the specified value at the specified offset in this store
     *
     * @param offset
     *            the offset in bytes from the start of this store.
     * @param b
     *            the byte to store.
     */
    public void put(int offset, byte b);

    /**
     * Gets the value at the specied offset in this store
     *
     * @param offset
     *            the offset in bytes from the start ot this store.
     * @return the byte at that offset
     */
    public byte get(int offset);

    /**
     * Puts the contents of the specified byte array to the store starting at
     * the specified offset.
     *
     * @param source
     *            the array of bytes to copy to the store.
     * @param sourceOffset
     *            the offset in the source array to start reading bytes from.
     * @param offset
     *            the target offset in this store.
     * @param length
     *            the number of bytes to copy to this store.
     */
    public void putBytes(byte[] source, int sourceOffset, int offset,
            int length);

    /**
     * Gets the specified number of bytes starting at the specified offset in
     * this store into the specified array at the specified offset.
     *
     * @param offset
     *            the offset in this store to start reading from.
     * @param target
     *            the target of the bytes from this store.
     * @param targetOffset
     *            the offset in the target array.
     * @param length
     *            the number of bytes to copy to the target array.
     */
    public void getBytes(int offset, byte[] target, int targetOffset,
            int length);

    /**
     * Gets the specified number of bytes starting at the specified offset in
     * this store into another store at the specified offset. Implementations
     * will need to ensure that they understood the contract for gets between
     * different implementations.
     *
     * @param offset
     *            the offset in this store to start copying from.
     * @param target
     *            the target to copy to.
     * @param targetOffset
     *            the offset in the target store.
     * @param length
     *            the number of bytes to copy.
     */
    public void getBytes(int offset, ByteBuffer target, int targetOffset,
            int length);

    /**
     * Fills the specified region with 0 values.
     *
     * @param offset
     *            the offset for starting the fill.
     * @param length
     *            the number of bytes to fill.
     */
    public void fill(int offset, int length);
}
