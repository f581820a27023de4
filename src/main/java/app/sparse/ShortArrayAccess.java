/*
 * Declares a store of shorts addressed by index, with single reads and writes, bulk copies to and
 * from a short array or another such store, and a range fill.
 */
package app.sparse;

/**
 * Simple interface for short array access.
 */
public interface ShortArrayAccess {
	public int getLength();
	public int getBackingLength();
	public int getCapacity();
	public void set(int index, short val);
	public short get(int index);
	public void writeFrom(short[] data, int srcOffset, int dstFrom, int length);
	public void readInto(int srcOffs, short[] result, int dstFrom, int length);
	public void readIntoStore(int srcOffs, ShortArrayAccess result, int dstFrom, int length);
	public void fill(int index, int length);
}
