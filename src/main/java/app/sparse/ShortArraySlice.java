/*
 * Presents a window of a short array as a ShortArrayAccess by shifting each index by offset into
 * the shared backing array. Bulk copies use System.arraycopy. Extending ArrayOps makes the static
 * copy helpers reachable through this class.
 */
package app.sparse;

public final class ShortArraySlice extends ArrayOps implements ShortArrayAccess {

	private static final boolean enabled = true;
	private final short[] data;
	private final int offset;
	private final int length;
	
	public ShortArraySlice(short data[]) {
		this(data, 0, data.length);
	}
	
	public ShortArraySlice(short[] data, int offset, int length) {
		super();
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public final int getBackingLength() {
		return data.length;
	}
	
	
	/**
	 * Returns the backing array's length, which can exceed the view's length.
	 */
	@Override
	public int getCapacity() {
		return data.length;
	}

	@Override
	public final void set(int index, short val) {
		data[offset+index] = val;
	}

	@Override
	public final short get(int index) {
		return data[offset+index];
	}

	@Override
	public final void writeFrom(short[] data, int srcOffset, int dstFrom, int length) {
		System.arraycopy(data, srcOffset, this.data, offset+dstFrom, length);
	}
	
	public void readInto(int srcOffs, short[] result, int dstFrom, int length) {
		System.arraycopy(data, offset+srcOffs, result, dstFrom, length);
	}

	@Override
	public final void readIntoStore(int srcOffs, ShortArrayAccess result, int dstFrom, int length) {
		// The source start includes offset, because the target copies directly out of this backing
		// array.
		result.writeFrom(data, offset+srcOffs, dstFrom, length);
	}
	
	public final void copyTo(ShortArrayAccess dst, int srcIndex, int dstIndex,	int length) {
		readIntoStore(srcIndex, dst, dstIndex, length);
	}

	public final void fill(int index, int length) {
		// Buffer of 1 to 50 zeros, so a zero-length view fills nothing.
		short[] zeros = new short[Math.max(1, Math.min(50, getLength()))];

		// Example: a 30-long view running fill(0, 75) uses a 30-element buffer and times=2, so it
		// writes at 0, 30 and 60 with lengths 30, 30 and 15.
		int times = length / zeros.length;
		for(int i=0; i<=times; i++) {
			int targetIndex = index+(i*zeros.length);
			if(targetIndex < index+length) {
				System.arraycopy(zeros, 0, data, offset+targetIndex, Math.min(zeros.length, index+length-targetIndex));
			}
		}
	}

}
