package app.deflate;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

import java.io.IOException;

/**
 * Pure java implementation of the {@link java.util.zip.Inflater} class using the JZlib library.
 *
 */

public class Inflater {
    public static final int NO_FLUSH = 0;

    public static final int SYNC_FLUSH = 1;

    public static final int BEST_COMPRESSION = 9;

    public static final int DEFAULT_COMPRESSION = -1;

    public static final int BEST_SPEED = 1;

    public static final int HUFFMAN_ONLY = 2;

    public static final int NO_COMPRESSION = 0;

    /**
     * When true, init opens the stream with inflateInit(-15) instead of inflateInit(). reset() reuses the saved
     * value.
     */
    private boolean nowrap; // if true no Zlib headers and footers

    private boolean finished;

    /**
     * Set when the stream needs a preset dictionary; cleared by a successful write and by reset.
     */
    private boolean pending;

    private ZStream stream;

    /**
     * Creates a new decompressor. If the parameter 'nowrap' is true then the ZLIB header and checksum fields will not be used
     * in order to support the compression format used in both GZIP and PKZIP.
     *
     * @param nowrap
     * @throws IOException
     */
    public Inflater(boolean nowrap) throws IOException {
        super();
        // If init fails it throws IOException, so a failed constructor never returns a half-built
        // object.
        init(nowrap);
    }

    /**
     * Creates a new decompressor.
     *
     * @throws IOException
     */
    public Inflater() throws IOException {
        this(false);
    }

    /**
     * Sets input data for decompression. Should be called whenever {@link #needsInput()} returns true indicating that more input
     * data is required.
     *
     * @param b
     * @param off
     * @param len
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
        // A null b throws NullPointerException here, when b.length is read.
        setInput(b, 0, b.length);
    }

    /**
     * Preset the compression dictionary with data, the recipient must have exactly the same dictionary used for compression.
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
        int err = this.stream.inflateSetDictionary(buf, buf.length);
        if (err != JZlib.Z_OK) {
            // Failures are printed to standard output as well as thrown.
            System.out.println(errorMessage(this.stream, err));
            throw new IOException(errorMessage(this.stream, err));
        }

        // Cleared only after the stream accepts the dictionary. On failure the flag keeps its old
        // value.
        this.pending = false;
    }

    public void write(byte b[]) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * Decompress the data in the input buffer starting at b[off] and continuing up to b[off+len]. Return the number of
     * uncompressed bytes placed into b[].
     *
     * @param b
     * @param off
     * @param len
     * @return
     * @throws DeflateException
     * @throws IOException
     */
    public synchronized int inflate(byte b[], int off, int len) throws DeflateException, IOException {
        if (b == null) {
            throw new NullPointerException();
        }
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Output goes into b. The return value is only what this call produced, and can be 0.
        return inflateBytes(b, off, len);
    }

    /**
     * @param b
     * @return
     * @throws DeflateException
     * @throws IOException
     */
    public int inflate(byte b[]) throws DeflateException, IOException {
        return inflate(b, 0, b.length);
    }


    /**
     * Returns the number of bytes remaining in the input buffer.
     *
     * @return
     */
    public synchronized int getRemaining() {
        // The same field that setInput fills with len.
        return this.stream.avail_in;
    }

    /**
     * Returns true when the input buffer is empty and more input data is required.
     *
     * @return
     */
    public synchronized boolean needsInput() {
        // Zero or less counts as needing input.
        return this.stream.avail_in <= 0;
    }

    /**
     * Returns the pending flag: true while the stream waits for a dictionary from write.
     *
     * @return
     */
    public synchronized boolean isPending() {
        return this.pending;
    }

    /**
     * Returns true when the end of the compressed data stream has been reached.
     *
     * @return
     */
    public synchronized boolean isFinished() {
        return this.finished;
    }

    /**
     * Returns the total number of compressed bytes processed.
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
     * Returns the ADLER-32 checksum of the compressed data.
     *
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
     * Returns the total number of uncompressed bytes processed.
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
     * Resets decompressor so that a new set of input data can be processed.
     *
     * @throws IOException
     */
    public synchronized void reset() throws IOException {
        // After end() the stream is null, so reset throws here instead of reopening.
        if (this.stream == null) {
            throw new NullPointerException();
        }
        this.stream = null;
        // A new stream is built with the same nowrap setting. Nothing from the old stream carries
        // over.
        init(this.nowrap);
        this.finished = this.pending = false;
        // Zeroing the input count and offset makes needsInput return true until setInput is called
        // again.
        this.stream.avail_in = this.stream.next_in_index = 0;

    }

    /**
     * Releases allocated resources for this decompressor.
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

    private final void init(boolean nowrap) throws IOException {
        this.nowrap = nowrap;

        this.stream = new ZStream();

        int ret;
        if (nowrap) {
            ret = this.stream.inflateInit(-15);
        } else {
            ret = this.stream.inflateInit();

        }
        if (ret == JZlib.Z_STREAM_END) {
            this.finished = true;
        }

        if (ret != JZlib.Z_OK) {
            System.out.println(errorMessage(this.stream, ret));
            throw new IOException(errorMessage(this.stream, ret));
        }
    }

    private int inflateBytes(byte[] b, int off, int len) throws DeflateException, IOException {
        int ret;

        // Output total before this call. The difference taken afterwards is what this call
        // produced.
        long tb = this.stream.total_out;

        this.stream.next_out = b;
        this.stream.next_out_index = off;
        this.stream.avail_out = len;

        // A labelled block, not a loop. It runs once, and break only skips the error path.
        Loop: {
            ret = this.stream.inflate(JZlib.Z_NO_FLUSH);

            if (ret == JZlib.Z_STREAM_END) {
                this.finished = true;
            }

            if (ret == JZlib.Z_NEED_DICT) {
                // A preset dictionary is needed; nothing is produced until write supplies it.
                this.pending = true;
            }

            // Success, end of stream or a dictionary needed.
            if (ret == JZlib.Z_OK || ret == JZlib.Z_STREAM_END || ret == JZlib.Z_NEED_DICT) {
                break Loop;
            }

            // Bad thing happened.
            System.out.println(errorMessage(this.stream, ret));
            throw new IOException(errorMessage(this.stream, ret));
        }

        long lb = this.stream.total_out - tb;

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
