package app.sparse;

/**
 * An abstraction of a buffer providing Random Access. Implementations can
 * optimize this storage for size by implementing transparent compression of
 * blocks of data or by implementing a sparse data structure.
 */

public interface ShortBuffer {

    /**
     * Gets the capacity measured in shorts.
     *
     * @return the number of shorts this can store.
     */
    public int getCapacity();

    /**
     * Gets the number of shorts that have actually been allocated to store data.
     *
     * @return the number of shorts that have been allocated.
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
     *            the offset in shorts from the start of this store.
     * @param s
     *            the short to store.
     */
    public void put(int offset, short s);

    /**
     * Gets the value at the specied offset in this store
     *
     * @param offset
     *            the offset in shorts from the start of this store.
     * @return the short at that offset
     */
    public short get(int offset);

    /**
     * Puts the contents of the specified short array to the store starting at
     * the specified offset.
     *
     * @param source
     *            the array of shorts to copy to the store.
     * @param sourceOffset
     *            the offset in the source array to start reading shorts from.
     * @param offset
     *            the target offset in this store.
     * @param length
     *            the number of shorts to copy to this store.
     */
    public void putShorts(short[] source, int sourceOffset, int offset,
            int length);

    /**
     * Gets the specified number of shorts starting at the specified offset in
     * this store into the specified array at the specified offset.
     *
     * @param offset
     *            the offset in this store to start reading from.
     * @param target
     *            the target of the shorts from this store.
     * @param targetOffset
     *            the offset in the target array.
     * @param length
     *            the number of shorts to copy to the target array.
     */
    public void getShorts(int offset, short[] target, int targetOffset,
            int length);

    /**
     * Gets the specified number of shorts starting at the specified offset in
     * this store into another store at the specified offset. Implementations
     * will need to ensure that they understood the contract for gets between
     * different implementations.
     *
     * @param offset
     *            the offset in shorts of this store to start copying from.
     * @param target
     *            the target to copy to.
     * @param targetOffset
     *            the offset in the target store.
     * @param length
     *            the number of shorts to copy.
     */
    public void getShorts(int offset, ShortBuffer target, int targetOffset,
            int length);

    /**
     * Fills the specified region with 0 values.
     *
     * @param offset
     *            the offset in shorts for starting the fill.
     * @param length
     *            the number of shorts to fill.
     */
    public void fill(int offset, int length);
}
