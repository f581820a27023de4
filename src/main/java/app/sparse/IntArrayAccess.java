/*
 * Contract for an int store addressed by index, with bulk copies to and from int arrays or other
 * stores, and zero-filling of a range.
 */
package app.sparse;

/**
 * Simple interface for array access.
 */
public interface IntArrayAccess {
	public int getLength();
	public int getBackingLength();
	public int getCapacity();
	public void set(int index, int val);
	public int get(int index);
	public void writeFrom(int[] data, int srcOffset, int dstFrom, int length);
	public void readInto(int srcOffs, int[] result, int dstFrom, int length);
	public void readIntoStore(int srcOffs, IntArrayAccess result, int dstFrom, int length);
	public void fill(int index, int length);
}
