/*
 * Static helpers that move shorts between ShortArrayAccess stores and plain short arrays; each one
 * hands the work to the matching method of the store involved.
 */
package app.sparse;

public class ArrayOps {
	
	public static void copy(ShortArrayAccess src, int srcFrom, ShortArrayAccess dst, int dstFrom, int length) {
		// A zero length returns before the source store is asked to copy anything.
		if(length == 0) return;
		src.readIntoStore(srcFrom, dst, dstFrom, length);
	}

	public static void copyIn(short[] src, int srcInputFrom, ShortArrayAccess dst, int outputFrom, int length) {
		dst.writeFrom(src, srcInputFrom, outputFrom, length);
	}

	public final static void copyOut(ShortArrayAccess src, int srcFrom, short[] dest, int destInputFrom, int length) {
		src.readInto(srcFrom, dest, destInputFrom, length);
	}

}
