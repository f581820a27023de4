package app.deflate;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

import java.io.IOException;

/**
 * Pure java implementation of the {@link java.util.zip.Deflater} class using the JZlib library.
 *
 */
public class Deflater {

    /**
     * When true, init opens the stream with deflateInit(level, -1) instead of deflateInit(level). Only the
     * private constructor sets it, and the public constructors always pass false.
     */
    private boolean nowrap; // if true no Zlib headers and footers

    private int level;

    private int strategy;

    public static final int DEFLATED = 8;

    private boolean dirty; // new level or strategy has not been set yet.

    public static final int NO_FLUSH = 0;

    public static final int SYNC_FLUSH = 1;

    public static final int BEST_COMPRESSION = 9;

    public static final int DEFAULT_COMPRESSION = -1;

    public static final int BEST_SPEED = 1;

    public static final int HUFFMAN_ONLY = 2;

    public static final int NO_COMPRESSION = 0;

    private boolean finish;

    private boolean finished;

    /**
     * Set to null by end(), after which most methods here throw NullPointerException. finished()
     * and the setters only read or write flags, so they keep working.
     */
    private ZStream stream;

    /**
     * Creates a new compressor using the specified compression level. If 'nowrap' is true then the ZLIB header and checksum
     * fields will not be used in order to support the compression format used in both GZIP and PKZIP.
     *
     * @param level
     * @param nowrap
     * @throws IOException
     */
    private Deflater(int level, boolean nowrap) throws IOException {
        super();

        // Strategy always starts at 0. The chosen level and nowrap are stored before init so that
        // reset() can rebuild the stream with them.
        this.level = level;
        this.strategy = JZlib.Z_DEFAULT_STRATEGY;
        this.nowrap = nowrap;
        // If init fails it throws IOException, so a failed constructor never returns a half-built
        // object.
        init(level, this.strategy, nowrap);
    }

    /**
     * Creates a new compressor using the specified compression level.
     *
     * @param level
     * @throws IOException
     */
    public Deflater(int level) throws IOException    {
        this(level, false);
    }

    /**
     * Creates a new compressor with the default compression level.
     *
     * @throws IOException
     */
    public Deflater() throws IOException {
        this(DEFAULT_COMPRESSION, false);
    }

    /**
     * Sets input data for compression. This should be called if and only if {@link #needsInput()} returns true indicating that
     * this compressor requires more uncompressed data to operate on.
     *
     * @param b
     */
    public synchronized void setInput(byte b[], int off, int len) {
        if (b == null) {
            throw new NullPointerException();
        }
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // The array is stored by reference, not copied.
        this.stream.next_in = b;
        this.stream.next_in_index = off;
        this.stream.avail_in = len;
    }

    /**
     * @param b
     */
    public void setInput(byte b[]) {
        // A null b throws NullPointerException here, when b.length is read, before the explicit
        // check runs.
        setInput(b, 0, b.length);
    }

    /**
     * Preset the compression dictionary with data, the recipient must have exactly the same dictionary used for decompression.
     *
     * @param b
     * @param off
     * @param len
     * @throws IOException
     */
    public synchronized void write(byte b[], int off, int len) throws IOException {
        if (this.stream == null || b == null) {
            throw new NullPointerException();
        }

        if (off < 0 || len < 0 || off + len > b.length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        // The dictionary call takes only an array and a length, so the requested range is copied
        // into a fresh array that starts at 0.
        byte[] buf = new byte[len];
        System.arraycopy(b, off, buf, 0, len);
        int err = this.stream.deflateSetDictionary(buf, buf.length);
        if (err != JZlib.Z_OK) {
            // Failures are printed to standard output as well as thrown.
            System.out.println(errorMessage(this.stream, err));
            throw new IOException(errorMessage(this.stream, err));
        }
    }

    public void write(byte b[]) throws IOException    {
        write(b, 0, b.length);
    }

    /**
     * Requests the compression strategy; the next deflate applies it.
     *
     * @param strategy
     */
    public synchronized void setStrategy(int strategy) {
        // Only the three JZlib strategies are accepted. Any other value throws before any state
        // changes.
        switch (strategy) {
            case JZlib.Z_DEFAULT_STRATEGY:
            case JZlib.Z_FILTERED:
            case JZlib.Z_HUFFMAN_ONLY:
                break;
            default:
                throw new IllegalArgumentException();
        }
        // Setting the current value again leaves dirty as it was.
        if (this.strategy != strategy) {
            this.strategy = strategy;
            this.dirty = true;
        }
    }

    /**
     * Requests compression to be done at the given level.
     *
     * @param level
     */
    public synchronized void setLevel(int level) {
        // Accepts -1 (DEFAULT_COMPRESSION) or 0 through 9.
        if ((level < NO_COMPRESSION || level > BEST_COMPRESSION) && (level != DEFAULT_COMPRESSION)) {
            throw new IllegalArgumentException("invalid compression level");
        }
        if (this.level != level) {
            this.level = level;
            this.dirty = true;
        }
    }

    /**
     * Tells whether compressor needs input data in order to produce more compressed output.
     *
     * @return
     */
    public boolean needsInput() {
        // Compares the field that setInput fills with len. Zero or less counts as needing input.
        return this.stream.avail_in <= 0;
    }

    /**
     * When called, indicates that compression should end with the last available uncompressed input data. After this call, the
     * compressor will produce all output corresponding to the input currently in its buffer, but will not accept any new input.
     *
     * @throws IOException
     */
    public synchronized void finish() throws IOException {
        // No output is produced here. The next deflate call passes Z_FINISH to the stream instead of
        // Z_NO_FLUSH.
        this.finish = true;
    }

    /**
     * Tells whether the compressor has written all of its (compressed) output.
     *
     * @return
     */
    public synchronized boolean finished() {
        // Becomes true only when the stream returns Z_STREAM_END, either from init or from deflate.
        return this.finished;
    }

    /**
     * Compresses the input data and fills specified buffer with compressed data.
     *
     * @param b
     * @param off
     * @param len
     * @return
     * @throws IOException
     */
    public synchronized int deflate(byte b[], int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        }
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Returns the number of bytes written into b by this call. This can be 0.
        return deflateBytes(b, off, len);
    }

    /**
     * Compresses the input data and fills specified buffer with compressed data.
     *
     * @param b
     * @return
     * @throws IOException
     */
    public int deflate(byte b[]) throws IOException {
        return deflate(b, 0, b.length);
    }

    /**
     * Returns the total number of uncompressed bytes processed.
     *
     * @return
     */
    public synchronized int getTotalIn() {
        if (this.stream == null) {
            throw new NullPointerException();
        }
        // The narrowing cast keeps only the low 32 bits, so totals above Integer.MAX_VALUE wrap.
        return (int) this.stream.total_in;
    }

    /**
     * Retrieves the adler32 checksum.
     * @return
     */
    public synchronized int getAdler() {
        if (this.stream == null) {
            throw new NullPointerException();
        }
        // The narrowing cast keeps only the low 32 bits of the long field.
        return (int) this.stream.adler;
    }

    /**
     * Returns the total number of compressed bytes produced.
     *
     * @return
     */
    public synchronized int getTotalOut() {
        if (this.stream == null) {
            throw new NullPointerException();
        }
        // The narrowing cast keeps only the low 32 bits, so totals above Integer.MAX_VALUE wrap.
        return (int) this.stream.total_out;
    }

    /**
     * Resets compressor for reuse.
     *
     * @throws IOException
     */
    public synchronized void reset() throws IOException {
        // After end() the stream is null, so reset throws here instead of reopening.
        if (this.stream == null) {
            throw new NullPointerException();
        }
        this.stream = null;
        // A new stream is built with the saved level and nowrap. Strategy goes back to 0, so a
        // value from setStrategy does not survive a reset.
        init(this.level, JZlib.Z_DEFAULT_STRATEGY, this.nowrap);
        this.finish = this.finished = false;
        // Zeroing the input count and offset makes needsInput return true until setInput is called
        // again.
        this.stream.avail_in = this.stream.next_in_index = 0;

    }

    /**
     * Releases allocated resources for this compressor.
     *
     */
    public synchronized void end() {
        if (this.stream != null) {
            // Once the stream is null, further calls do nothing.
            this.stream.free();
            this.stream = null;
        }
    }

    // -----------------------------------------------------------------------
    // -----------------------------------------------------------------------

    private void init(int level, int strategy, boolean nowrap) throws IOException {
        this.level = level;
        this.strategy = strategy;

        this.stream = new ZStream();

        int ret;

        if (nowrap) {
            ret = this.stream.deflateInit(this.level, -1);
        } else {
            ret = this.stream.deflateInit(this.level);
        }

        if (ret == JZlib.Z_STREAM_END) {
            this.finished = true;
        }

        if (ret != JZlib.Z_OK) {
            System.out.println(errorMessage(this.stream, ret));
            throw new IOException(errorMessage(this.stream, ret));
        }
    }

    private int deflateBytes(byte[] b, int off, int len) throws IOException {
        int ret;

        // Output total before this call. The difference taken afterwards is what this call
        // produced.
        long tb = this.stream.total_out;

        // The output array, offset and room are set again on every call.
        this.stream.next_out = b;
        this.stream.next_out_index = off;
        this.stream.avail_out = len;

        // A labelled block, not a loop. It runs once, and break only skips the error path.
        Loop: {
            if (this.dirty) {
                // A new level or strategy applies from here on.
                this.stream.deflateParams(this.level, this.strategy);
                this.dirty = false;
            }
            if (this.finish) {
                // We have given the deflater all our input, finish it.
                ret = this.stream.deflate(JZlib.Z_FINISH);
            } else {
                ret = this.stream.deflate(JZlib.Z_NO_FLUSH);
            }

            if (ret == JZlib.Z_STREAM_END) {
                this.finished = true;
            }

            // Success or end of stream.
            if (ret == JZlib.Z_OK || ret == JZlib.Z_STREAM_END) {
                break Loop;
            }

            // Bad thing happened.
            System.out.println(errorMessage(this.stream, ret));
            throw new IOException(errorMessage(this.stream, ret));
        }

        long lb = this.stream.total_out - tb;
        // The check is on the running total, not on this call's count. Once the total passes
        // Integer.MAX_VALUE, this call throws.
        if (this.stream.total_out > Integer.MAX_VALUE) {
            throw new IOException("Internal error: JZlib deflated data is too long");
        }

        // Return the number of bytes produced.
        return (int) lb;
    }

    private static final void checkError(ZStream z, int err) throws IOException {
        if (err != JZlib.Z_OK) {
            String message = "zip error: " + err;
            if (z.msg != null) {
                message = message + " (" + z.msg + ")";
            }
            throw new IOException(message);
        }
    }

    /**
     * Returns null for Z_OK. Otherwise returns the code, followed by the stream's message when it
     * has one.
     */
    private static final String errorMessage(ZStream z, int err) throws IOException {
        String message = null;
        if (err != JZlib.Z_OK) {
            message = "zip error: " + err;
            if (z.msg != null) {
                message = message + " (" + z.msg + ")";
            }
        }
        return message;
    }

}
