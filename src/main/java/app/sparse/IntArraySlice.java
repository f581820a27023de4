/*
 * Presents a window of an int array as an IntArrayAccess: every index is shifted by offset before
 * it touches the shared backing array. Bulk reads and writes map onto System.arraycopy.
 * Store-to-store copies call the target's writeFrom with this backing array and an already shifted
 * start.
 */
package app.sparse;

public final class IntArraySlice extends IntBufferUtil implements IntArrayAccess {

	private static final boolean enabled = true;
	private final int[] data;
	/**
	 * Start of the view inside data; index 0 of the view is data[offset].
	 */
	private final int offset;
	private final int length;
	
	public IntArraySlice(int data[]) {
		this(data, 0, data.length);
	}
	
	public IntArraySlice(int[] data, int offset, int length) {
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
	 * Reports the whole backing array, not the view's length.
	 */
	@Override
	public int getCapacity() {
		return data.length;
	}

	@Override
	public final void set(int index, int val) {
		data[offset+index] = val;
	}

	@Override
	public final int get(int index) {
		return data[offset+index];
	}

	@Override
	public final void writeFrom(int[] data, int srcOffset, int dstFrom, int length) {
		System.arraycopy(data, srcOffset, this.data, offset+dstFrom, length);
	}
	
	public void readInto(int srcOffs, int[] result, int dstFrom, int length) {
		System.arraycopy(data, offset+srcOffs, result, dstFrom, length);
	}

	@Override
	public final void readIntoStore(int srcOffs, IntArrayAccess result, int dstFrom, int length) {
		// The source start is shifted here, so the target's writeFrom can read straight from this
		// backing array.
		result.writeFrom(data, offset+srcOffs, dstFrom, length);
	}
	
	public final void copyTo(IntArrayAccess dst, int srcIndex, int dstIndex,	int length) {
		readIntoStore(srcIndex, dst, dstIndex, length);
	}

	@Override
	public final void fill(int index, int length) {
		// Buffer of 1 to 50 zeros, so a zero-length view fills nothing.
		int[] zeros = new int[Math.max(1, Math.min(50, getLength()))];

		// Example: a 200-long view running fill(10, 120) uses 50 zeros and times=2, so it copies
		// at 10, 60 and 110 with lengths 50, 50 and 20. With fill(0, 100) the pass at 100 fails
		// the test below and is skipped.
		int times = length / zeros.length;
		for(int i=0; i<=times; i++) {
			int targetIndex = index+(i*zeros.length);
			if(targetIndex < index+length) {
				System.arraycopy(zeros, 0, data, offset+targetIndex, Math.min(zeros.length, index+length-targetIndex));
			}
		}
	}

}
