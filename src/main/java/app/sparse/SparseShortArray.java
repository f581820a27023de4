package app.sparse;

import java.util.Vector;

/**
 * Fixed-length short array split into chunks that are allocated only when a nonzero value is first
 * written; unallocated chunks read as 0.
 */
public final class SparseShortArray extends ArrayOps implements ShortArrayAccess {

	private static final boolean enabled = true;
	private static final int defaultLimit = 1;
	private short chunks[][];
	private int chunkCount, length;
	private int allocated;
	private int chunkSize;
	private int lastChunkSize;
	private String label;
	
	public SparseShortArray(int length, int chunkSize, String label) {
		this.chunkSize = chunkSize;
		this.length = length;
		this.label = label;
		if(this.chunkSize <= 0) this.chunkSize = 100;
		// Chunk size is capped at the length, so a 3-element array with chunk size 500 uses one
		// chunk of 3, and kept at 1 or more, so a length of 0 has no chunk.
		this.chunkSize = Math.max(1, Math.min(this.chunkSize, length));
		if(length >= 0) {
			chunkCount = this.length / this.chunkSize;
			// Remainder of the last partial chunk, e.g. length 10, chunk 4 gives 2 full chunks,
			// lastChunkSize 2 and chunkCount 3.
			lastChunkSize = this.length - chunkCount * this.chunkSize;
			if(lastChunkSize > 0) chunkCount++;
			chunks = new short[chunkCount][];	
		} else {
			chunks = null;
			chunkCount = 0;
			lastChunkSize = 0;
		}
	}

	public SparseShortArray(int length) {
		this(length, 500, null);
	}
	
	public SparseShortArray(int length, int chunkSize) {
		this(length, chunkSize, null);
	}

	public SparseShortArray(int length, String label) {
		this(length, 500, label);
	}

	public int getLength() {
		return length;
	}
	
	// number of shorts allocated in chunks so far
	public final int getBackingLength() {
		return allocated;
	}
	
	// size of a single chunk
	public int getCapacity() {
		return this.chunkSize;
	}
	
	public final void set(int index, short val) {
		if(!enabled) return;
		// No bounds check: an index at or past the length fails on the chunk or element array
		// access.
		int chunk = index / chunkSize;

		
		//alokuj i zapisz do specjalnej tablicy wartosc
		if(chunks[chunk] == null && val != 0) {
			int size = 0;
			
			//jeżeli to ostatni fragment - ustal rozmiar tego co zostalo
			if(chunk == (chunks.length-1) && lastChunkSize > 0) {
				size = lastChunkSize;
			} else {
				size = chunkSize;
			}
			chunks[chunk] = new short[size];
			// Running total reported by getBackingLength; chunks are never freed, so it only
			// grows.
			allocated += size;
			
		}

		if(chunks[chunk] == null) return;
		int offset = index % chunkSize;		
		chunks[chunk][offset] = val;
			
		
	}

	public final short get(int index) {
		if(!enabled) return (short)0;
		int chunk = index / chunkSize;
		int offset = index % chunkSize;

		//nie istnieje jeszcze tzn. nie bylo tam zapisu, wiec zwroc 0
		if(chunks[chunk] == null) return (short)0;
		return this.chunks[chunk][offset];
		
	}
	
	private static final int elementAt(int i, Vector v) {
		return ((Integer)v.elementAt(i)).intValue();
	}

	/**
	 * Splits the source range at destination chunk boundaries so each piece fits within one chunk
	 * for a single arraycopy.
	 */
	public final void writeFrom(short[] data, int srcOffset, int dstFrom, int length) {

		Vector splits = new Vector();

		int offset = dstFrom - srcOffset;
		int max = srcOffset + length; //max srcOffset odczytany dla danego length

		//wylicz end indexy (w array odczytu osobno)
		int firstChunkEndIndex = ((dstFrom / chunkSize) * chunkSize) - offset + chunkSize;
		splits.addElement(new Integer(srcOffset));
		
		//wszystkie pelne chunki
		for(int i=firstChunkEndIndex; i<max; i+=chunkSize) {
			// Skips boundaries at or before the start, so no piece has length 0 or less.
			if(elementAt(splits.size()-1, splits) < i) {
				splits.addElement(new Integer(i));
			}
		}
		splits.addElement(new Integer(max));

		for(int i=0; i<splits.size()-1; i++) {
			int currentOffset = elementAt(i,splits);
			int currentLength = elementAt(i+1, splits) - currentOffset;
			int realOffset = currentOffset + offset;
			int chunk = realOffset / chunkSize;
			int chunkOff = realOffset % chunkSize;

			if(chunks[chunk] == null) {
				//zaalokuj array i sprobuj zapisac jeszcze raz
				set(realOffset, (short)-1);
			}

			System.arraycopy(data, currentOffset, chunks[chunk], chunkOff, currentLength);
		}
	}
	
	public final void readInto(int srcOffset, short[] result, int dstFrom, int length) {
		Vector splits = new Vector();

		int resultOffset = dstFrom - srcOffset;
		int max = srcOffset + length; //max srcOffset odczytany dla danego length
		
		//wylicz end indexy (w array odczytu osobno)
		int firstChunkEndIndex = ((srcOffset / chunkSize) * chunkSize) + chunkSize;
		splits.addElement(new Integer(srcOffset));
		for(int i=firstChunkEndIndex; i<max; i+=chunkSize) {
			if(elementAt(splits.size()-1, splits) < i) {
				splits.addElement(new Integer(i));
			}
		}
		splits.addElement(new Integer(max));

		for(int i=0; i<splits.size()-1; i++) {
			int currentOffset = elementAt(i,splits);
			int currentLength = elementAt(i+1, splits) - currentOffset;
			int chunk = currentOffset / chunkSize;
			int chunkOff = currentOffset % chunkSize;
			int curResultOffset = currentOffset + resultOffset;
			
			if(enabled && chunks[chunk] != null) {
				System.arraycopy(chunks[chunk], chunkOff, result, curResultOffset, currentLength);
			} else {
				//output row is also filled with 0
				fillZeros(result, curResultOffset, currentLength);
			}
		}

	}

	public final void readIntoStore(int srcOffset, ShortArrayAccess result, int dstFrom, int length) {
		Vector splits = new Vector();

		int resultOffset = dstFrom - srcOffset;
		int max = srcOffset + length; //max srcOffset odczytany dla danego length
		
		//wylicz end indexy (w array odczytu osobno)
		int firstChunkEndIndex = ((srcOffset / chunkSize) * chunkSize) + chunkSize;
		splits.addElement(new Integer(srcOffset));
		for(int i=firstChunkEndIndex; i<max; i+=chunkSize) {
			if(elementAt(splits.size()-1, splits) < i) {
				splits.addElement(new Integer(i));
			}
		}
		splits.addElement(new Integer(max));

		for(int i=0; i<splits.size()-1; i++) {
			int currentOffset = elementAt(i,splits);
			int currentLength = elementAt(i+1, splits) - currentOffset;
			int chunk = currentOffset / chunkSize;
			int chunkOff = currentOffset % chunkSize;
			int curResultOffset = currentOffset + resultOffset;
			
			if(enabled && chunks[chunk] != null) {
				result.writeFrom(chunks[chunk], chunkOff, curResultOffset, currentLength);
			} else {
				//output row is also filled with 0
				result.fill(curResultOffset, currentLength);
			}
		}

	}
	
	public final void copyTo(ShortArrayAccess dst, int srcIndex, int dstIndex,	int length) {
		readIntoStore(srcIndex, dst, dstIndex, length);
	}
	
	public final void fill(int index, int length) {
		short[] zeros;
		// Fill buffer holds at most 50 zeros per write.
		zeros = new short[Math.max(1, Math.min(50, getLength()))];

		int times = length / zeros.length;
		for(int i=0; i<=times; i++) {
			int targetIndex = index+(i*zeros.length);
			if(targetIndex < index+length) {
				writeFrom(zeros, 0, targetIndex, Math.min(zeros.length, index+length-targetIndex));
			}
		}
	}
	
	
	private static final void fillZeros(short[] data, int index, int length) {
		short[] zeros;
		zeros = new short[Math.min(50, data.length)];

		int times = length / zeros.length;
		for(int i=0; i<=times; i++) {
			int targetIndex = index+(i*zeros.length);
			if(targetIndex < index+length) {
				System.arraycopy(zeros, 0, data, targetIndex, Math.min(zeros.length, index+length-targetIndex));
			}
		}
	}
	
	public static void main(String[] m) {
		// Differing chunk sizes on both sides exercise pieces that cross boundaries of only one
		// array.
		ShortArrayAccess x = new SparseShortArray(100, 3);
		ShortArrayAccess y = new SparseShortArray(100, 4);
		ArrayOps.copy(x, 3, y, 3, 9);
	}

	
}
