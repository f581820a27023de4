/*
 * Tests three paged stores (bytes, ints and shorts) and the int and short array slices against
 * plain Java arrays. Each store is built with a length and a page size. A page counts as allocated
 * only once a nonzero value lands in it, and pages never written read back as zeros.
 */
package app.sparse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SparseTest {

    @Test
    public void copiesBetweenStoresOfDifferentPageSizesWithUnwrittenPagesAsZeros() {
        int[] data = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        PagedIntBuffer src = new PagedIntBuffer(30, 4);
        // Writes data into positions 11 to 20 of src. With pages of 4 this spans pages 2 to 5, so
        // the first and last pages are only partly written.
        IntBufferUtil.copy(data, 0, src, 11, 10);
        int[] back = new int[10];
        IntBufferUtil.copy(src, 11, back, 0, 10);
        assertArrayEquals(data, back);

        int[] old = new int[30];
        Arrays.fill(old, 9);
        PagedIntBuffer dst = new PagedIntBuffer(30, 7);
        IntBufferUtil.copy(old, 0, dst, 0, 30);
        // Copies all 30 positions of src over the nines in dst, which uses pages of 7. Positions
        // that src never wrote must arrive as zeros, so everything in dst except 11 to 20 becomes
        // zero.
        IntBufferUtil.copy(src, 0, dst, 0, 30);
        // The readback starts from an array of nines, so any position the copy skipped would still
        // show a nine.
        int[] all = old.clone();
        IntBufferUtil.copy(dst, 0, all, 0, 30);
        int[] expected = new int[30];
        System.arraycopy(data, 0, expected, 11, 10);
        assertArrayEquals(expected, all);

        short[] shorts = new short[12];
        Arrays.fill(shorts, (short) 9);
        SparseShortArray sparse = new SparseShortArray(20, 4);
        sparse.set(5, (short) 3);
        // The slice views shorts[1] to shorts[10]. Copying sparse 2..11 puts sparse index 5 at
        // slice index 3, which is shorts[4]. shorts[0] and shorts[11] lie outside the slice and
        // keep their nine.
        ArrayOps.copy(sparse, 2, new ShortArraySlice(shorts, 1, 10), 0, 10);
        assertArrayEquals(new short[] {9, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 9}, shorts);
    }

    @Test
    public void theLastPageIsShortAndAZeroAllocatesNothing() {
        PagedByteBuffer bytes = new PagedByteBuffer(10, 4);
        // Storing a zero into a page that does not exist yet must allocate nothing.
        bytes.put(1, (byte) 0);
        assertEquals(0, bytes.getAllocated());
        bytes.put(9, (byte) 1);
        // Index 9 falls on page 2 (9 / 4), which covers only indices 8 and 9 of a length-10 store,
        // so the expected count is 2 rather than a full page of 4.
        assertEquals(2, bytes.getAllocated());
        assertEquals(1, bytes.get(9));

        PagedIntBuffer ints = new PagedIntBuffer(10, 4);
        ints.set(1, 0);
        assertEquals(0, ints.getBackingLength());
        ints.set(9, 1);
        assertEquals(2, ints.getBackingLength());

        SparseShortArray shorts = new SparseShortArray(10, 4);
        shorts.set(1, (short) 0);
        assertEquals(0, shorts.getBackingLength());
        shorts.set(9, (short) 1);
        assertEquals(2, shorts.getBackingLength());
        assertEquals(0, shorts.get(8));
    }

    @Test
    public void fillZeroesItsRangeAndLeavesItsNeighbours() {
        PagedByteBuffer bytes = new PagedByteBuffer(100, 7);
        byte[] fives = new byte[100];
        Arrays.fill(fives, (byte) 5);
        bytes.putBytes(fives, 0, 0, 100);
        // Positions 10 to 14 cross the page boundary at 14 for pages of 7, so one fill touches two
        // pages while positions 9 and 15 keep their fives.
        bytes.fill(10, 5);
        byte[] b = new byte[100];
        bytes.getBytes(0, b, 0, 100);
        Arrays.fill(fives, 10, 15, (byte) 0);
        assertArrayEquals(fives, b);

        int[] expected = new int[120];
        Arrays.fill(expected, 5);
        Arrays.fill(expected, 3, 63, 0);
        int[] ints = new int[120];
        Arrays.fill(ints, 5);
        PagedIntBuffer paged = new PagedIntBuffer(120, 9);
        paged.writeFrom(ints, 0, 0, 120);
        // Zeroes positions 3 to 62, which reaches from page 0 to the end of page 6 with pages of
        // 9.
        paged.fill(3, 60);
        paged.readInto(0, ints, 0, 120);
        assertArrayEquals(expected, ints);

        Arrays.fill(ints, 5);
        // The slice starts at ints[1], so fill(2, 60) hits ints[3] to ints[62], the same range as
        // the paged fill.
        new IntArraySlice(ints, 1, 100).fill(2, 60);
        assertArrayEquals(expected, ints);

        short[] shorts = new short[120];
        short[] expectedShorts = new short[120];
        Arrays.fill(expectedShorts, (short) 5);
        Arrays.fill(expectedShorts, 3, 63, (short) 0);
        Arrays.fill(shorts, (short) 5);
        new ShortArraySlice(shorts, 2, 100).fill(1, 60);
        assertArrayEquals(expectedShorts, shorts);

        Arrays.fill(shorts, (short) 5);
        SparseShortArray sparse = new SparseShortArray(120, 9);
        sparse.writeFrom(shorts, 0, 0, 120);
        sparse.fill(3, 60);
        sparse.readInto(0, shorts, 0, 120);
        assertArrayEquals(expectedShorts, shorts);
    }

    @Test
    public void readingAnUnwrittenPageZeroesOnlyItsPart() {
        PagedByteBuffer bytes = new PagedByteBuffer(20, 4);
        bytes.put(5, (byte) 7);
        byte[] b = new byte[22];
        Arrays.fill(b, (byte) 1);
        // Reads the 20 store positions into b[1] to b[20]. Only page 1 exists, yet each unwritten
        // page must write zeros over its part of b, while b[0] and b[21] lie outside the read and
        // stay 1.
        bytes.getBytes(0, b, 1, 20);
        byte[] expectedBytes = new byte[22];
        expectedBytes[0] = expectedBytes[21] = 1;
        expectedBytes[6] = 7;
        assertArrayEquals(expectedBytes, b);

        PagedIntBuffer ints = new PagedIntBuffer(20, 4);
        ints.set(5, 7);
        int[] i = new int[22];
        Arrays.fill(i, 1);
        ints.readInto(0, i, 1, 20);
        int[] expectedInts = new int[22];
        expectedInts[0] = expectedInts[21] = 1;
        expectedInts[6] = 7;
        assertArrayEquals(expectedInts, i);

        SparseShortArray shorts = new SparseShortArray(20, 4);
        shorts.set(5, (short) 7);
        short[] s = new short[22];
        Arrays.fill(s, (short) 1);
        shorts.readInto(0, s, 1, 20);
        short[] expectedShorts = new short[22];
        expectedShorts[0] = expectedShorts[21] = 1;
        expectedShorts[6] = 7;
        assertArrayEquals(expectedShorts, s);
    }

    @Test
    public void aSliceReadsAndWritesAtItsOffsetInTheSharedArray() {
        int[] ints = new int[8];
        IntArraySlice intSlice = new IntArraySlice(ints, 3, 4);
        intSlice.set(0, 7);
        // Copies {8, 9} to slice indices 2 and 3, which are ints[5] and ints[6] because the slice
        // begins at offset 3.
        intSlice.writeFrom(new int[] {8, 9}, 0, 2, 2);
        assertArrayEquals(new int[] {0, 0, 0, 7, 0, 8, 9, 0}, ints);
        int[] out = new int[2];
        intSlice.readInto(2, out, 0, 2);
        assertArrayEquals(new int[] {8, 9}, out);

        short[] shorts = new short[8];
        ShortArraySlice shortSlice = new ShortArraySlice(shorts, 3, 4);
        shortSlice.set(0, (short) 7);
        shortSlice.writeFrom(new short[] {8, 9}, 0, 2, 2);
        assertArrayEquals(new short[] {0, 0, 0, 7, 0, 8, 9, 0}, shorts);
        assertEquals(9, shortSlice.get(3));

        int[] copy = new int[4];
        // Slice indices 2 and 3 (holding 8 and 9) go to copy[1] and copy[2], which shows the
        // argument order: source offset, destination offset, length.
        intSlice.copyTo(new IntArraySlice(copy), 2, 1, 2);
        assertArrayEquals(new int[] {0, 8, 9, 0}, copy);
        short[] shortCopy = new short[4];
        shortSlice.copyTo(new ShortArraySlice(shortCopy), 2, 1, 2);
        assertArrayEquals(new short[] {0, 8, 9, 0}, shortCopy);
        SparseShortArray sparse = new SparseShortArray(8, 3);
        sparse.set(4, (short) 6);
        // Copies sparse indices 3 and 4 (holding 0 and 6) into shortCopy[0] and shortCopy[1].
        // shortCopy[2] keeps the 9 from the previous copy.
        sparse.copyTo(new ShortArraySlice(shortCopy), 3, 0, 2);
        assertArrayEquals(new short[] {0, 6, 9, 0}, shortCopy);
    }

    @Test
    public void anEmptyStoreHasNoPages() {
        assertEquals(0, new PagedByteBuffer(0, 4).getCapacity());
        assertEquals(0, new PagedIntBuffer(0, 4).getLength());
        assertEquals(0, new SparseShortArray(0, 4).getLength());
    }

    @Test
    public void bothMainMethodsRun() {
        SparseShortArray.main(new String[0]);
        PagedIntBuffer.main(new String[0]);
    }
}
