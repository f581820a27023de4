/*
 * Reads the central directory of a zip file and extracts single entries to other files. The
 * constructor opens the file and allocates a buffer as large as the file. read, readInt and
 * readShort serve bytes from that buffer at position, which seek moves; fillBuffer loads the
 * buffer from the start of the file when it is first needed. readEntries walks the end record and
 * the central directory into CentralEntry records, localDataOffset checks an entry's local header,
 * and extract writes stored data as is or inflates deflated data.
 */
package main;

import java.io.IOException;
import java.util.Vector;

import app.deflate.Inflater;
import app.file.FileBase;

public class ZipReader {

    /**
     * Failures are printed but not rethrown, so the object is built even when the file could not
     * be opened.
     */
    public ZipReader(String filePath) {
        this.filePath = filePath;
        try {
            file = FileBase.open(this.filePath);
            if (file == null) {
                throw new Exception("No file");
            }
            file.openRead();
            totalSize = (int) file.fileSize();
            // The buffer is sized to hold the whole file
            position = 0;
            bufferStart = 0;
            buffer = new byte[totalSize];
        } catch (Exception ex) {
            System.out.println("TZipFile.init:" + ex.getMessage());

        }
    }

    protected String filePath;

    protected FileBase file;

    /**
     * Offset of the next byte to read, kept within 0..totalSize by seek and read.
     */
    protected int position;

    protected int totalSize;

    protected int bufferStart;

    /**
     * Starts at 0, so the first read finds position outside the buffer and loads the file.
     */
    protected int bufferLength;

    protected byte[] buffer;

    /**
     * Reused by readInt and readShort so no array is allocated per call.
     */
    protected byte[] scratch = new byte[4];

    /**
     * Signatures are little-endian 32-bit values from the zip format; 46 and 22 are the fixed
     * lengths of a central header and of an end record without comment.
     */
    private static final int CENTRAL_HEADER_SIG =
            0x02014b50;
    private static final int CENTRAL_HEADER_LENGTH = 46;

    private static final int END_RECORD_SIG = 0x06054b50;
    private static final int END_RECORD_LENGTH = 22;

    private static final int LOCAL_HEADER_SIG = 0x04034b50;

    /**
     * Largest piece copied or inflated at once, both here and when packing.
     */
    public static final int CHUNK_SIZE = 50000;

    /**
     * The parts of one central header that readEntries keeps; method 0 is written as is by
     * extract, and any other value is inflated.
     */
    private static final class CentralEntry {
        public String name;
        public int localOffset;
        public int uncompressedSize;
        public int compressedSize;
        public int method;

        CentralEntry(String name, int localOffs, int unsize,
                int compSize, int method) {
            this.name = name;
            this.localOffset = localOffs;
            this.uncompressedSize = unsize;
            this.compressedSize = compSize;
            this.method = method;
        }
    }

    /**
     * Little-endian: bytes 50 4B 05 06 give 0x06054b50. Zeroing first makes a read cut short at
     * end of file yield zeros for the missing high bytes.
     */
    public int readInt() throws Exception {
        scratch[0] = 0;
        scratch[1] = 0;
        scratch[2] = 0;
        scratch[3] = 0;
        read(scratch, 0, 4);
        return (scratch[0] & 0xFF) + ((scratch[1] & 0xFF) << 8) +
                ((scratch[2] & 0xFF) << 16) + ((scratch[3] & 0xFF) << 24);
    }

    public int readShort() throws Exception {
        scratch[0] = 0;
        scratch[1] = 0;
        read(scratch, 0, 2);
        return (scratch[0] & 0xFF) + ((scratch[1] & 0xFF) << 8);
    }

    /**
     * Clamps len to the bytes left, copies what the buffer holds at position, and calls fillBuffer
     * and itself for the rest; returns the count copied, or 0 at end of file.
     */
    public int read(byte[] b, int off, int len) {
        if (position + len > totalSize) {
            len = totalSize - position;
        }
        if (len == 0) {
            return 0;
        }

        if (position >= bufferStart && position < bufferStart + bufferLength) {
            int canRead = bufferStart + bufferLength -
                    position;
            if (canRead >= len) {
                System.arraycopy(buffer,
                        position - bufferStart, b, off, len);
                position += len;
                return len;
            }
            System.arraycopy(buffer,
                    position - bufferStart, b, off, canRead);
            position += canRead;
            fillBuffer();
            return canRead + read(b, off + canRead,
                    len - canRead);
        }
        // Position lies outside the buffered range: load the buffer, then retry.
        fillBuffer();
        return read(b, off, len);
    }

    /**
     * Clamps to 0..totalSize; at totalSize later reads return 0.
     */
    public void seek(int p) throws IOException {
        if (p > totalSize) {
            p = totalSize;
        }
        if (p < 0) {
            position = 0;
        } else {
            position = p;
        }
    }

    /**
     * Loads the file from its first byte, up to buffer.length bytes, reopening it so reading
     * restarts at offset 0; returns false if the read throws.
     */
    protected boolean fillBuffer() {
        bufferStart = 0;
        bufferLength = totalSize - bufferStart;
        if (bufferLength > buffer.length) {
            bufferLength = buffer.length;
        }
        if (bufferLength > 0) {
            try {
                file.reopen();
                file.read(buffer, 0, bufferLength);
            } catch (Exception ex) {
                System.out.println("TBufFile.PreBuffer:" + ex.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the whole-file buffer with a single byte so its memory can be reclaimed.
     */
    public void close() throws IOException {
        file.close();
        file = null;
        buffer = new byte[1];
    }

    /**
     * Returns an empty array when the directory cannot be read, because readEntries then clears
     * its result; folder entries are left out.
     */
    public final String [] getEntryNames() {
        Vector entries = readEntries();
        System.out.println("Files in archive:" + entries.size());
        String [] result = new String [entries.size()];
        for(int i=0; i<entries.size(); i++)
        {
            CentralEntry ce = (CentralEntry) entries.elementAt(i);
            result[i] = ce.name;
        }
        return result;
    }

    private final Vector readEntries() {
        Vector entries = new Vector();
        try {
            // A comment of unknown length can follow the end record, so its signature is searched
            // backwards one byte at a time over 257 start offsets before giving up.
            int footOffset = totalSize - END_RECORD_LENGTH;
            while (true) {
                if (footOffset < (totalSize -
                        END_RECORD_LENGTH - 256)) {
                    throw new Exception("central directory not " +
                            "found, probably not a zip file");
                }

                seek(footOffset--);
                if (readInt() == END_RECORD_SIG) {
                    break;
                }
            }

            int nEntries = 0;
            int centralOffset = 0;
            // footOffset was decremented past the signature, so +11 lands at signature+10, the
            // total entry count, and the next +6 lands at signature+16, the central directory
            // offset.
            seek(footOffset += 11);
            nEntries = readShort();
            seek(footOffset += 6);
            centralOffset = readInt();

            seek(centralOffset);
            for (int c = 0; c < nEntries; c++) {
                if (readInt() != CENTRAL_HEADER_SIG) {
                    throw new Exception("Wrong Central Directory " +
                            "signature");
                }
                // Offsets within a central header: method at 10; CRC at 16, followed by the
                // compressed size, the uncompressed size and the name, extra and comment lengths;
                // local header offset at 42; name from 46.
                centralOffset += 10;
                seek(centralOffset);
                int method = readShort();
                centralOffset += 6;
                seek(centralOffset);
                // CRC, not used
                readInt();
                int comprSize = readInt();
                int uncomprSize = readInt();
                int nameLen = readShort();
                int extraLen = readShort();
                int commentLen = readShort();
                centralOffset += 26;
                seek(centralOffset);
                int localOffs = readInt();
                if (nameLen > 255) {
                    throw new Exception("invalid FileNameLength");
                }
                byte[] nameBytes = new byte[nameLen];
                read(nameBytes, 0, nameLen);
                // Next header starts 46 + name + extra + comment bytes after this one.
                centralOffset += 4 + nameLen + extraLen + commentLen;
                seek(centralOffset);
                StringBuffer nameBuffer = new StringBuffer();
                for (int i = 0; i < nameBytes.length; i++) {
                    int ch = nameBytes[i];
                    System.out.print(ch);
                    // Bytes from 0x80 upward become characters: 0x80 masks to 0 and becomes 0x410;
                    // 0xE0 masks to 0x60 and becomes 0x440.
                    if (ch < 0) {
                        ch = ch & 0x7F;
                        if (ch >= 0x60) {
                            ch = ch + 0x3E0;
                        } else {
                            ch = ch + 0x410;
                        }
                    }
                    nameBuffer.append((char) ch);
                }

                // Empty names and names ending in '/' are skipped only after their header has been
                // consumed, so the walk stays aligned.
                if (nameLen <= 0) {
                    continue;
                }
                if (nameBuffer.charAt(nameLen - 1) ==
                        '/') {
                    continue;
                }
                entries.addElement(new CentralEntry(nameBuffer.
                        toString(), localOffs, uncomprSize,
                        comprSize, method));
            }
        } catch (Exception ex) {
            // Any parse error discards every entry found so far.
            System.out.println("TZipFile.ReadEntries:" + ex.toString());
            ex.printStackTrace();
            entries.setSize(0);
        }
        return entries;
    }

    /**
     * Returns where the entry's data starts, after checking that the sizes fit in the file and
     * that the local header's method and name length agree with the central one.
     */
    private final int localDataOffset(CentralEntry ce) throws Exception {
        try {
            if (ce.localOffset < 0 || ce.compressedSize < 0 ||
                    ce.uncompressedSize < 0 ||
                    ce.compressedSize > totalSize - ce.localOffset) {
                throw new Exception("Not enought compressed data");
            }
            // Stored data must be at least as long as the output it yields.
            if (ce.method == 0 && ce.uncompressedSize > ce.compressedSize) {
                throw new Exception("Not enought compressed data");
            }
            seek(ce.localOffset);
            int localSig = readInt();
            if (localSig != LOCAL_HEADER_SIG) {
                throw new Exception("invalid local signature");
            }
            int compressMethod, fileNameLen, extraLen;
            // skip signature, version and flags
            int offs = ce.localOffset + 4 + 2 + 2;
            seek(offs);
            compressMethod = readShort();
            if (ce.method != compressMethod) {
                throw new Exception("compression metod mismatch");
            }
            // skip method, time, date, CRC and sizes
            offs += 18;
            seek(offs);
            fileNameLen = readShort();
            if (ce.name.length() != fileNameLen) {
                throw new Exception("filename length mismatch");
            }
            extraLen = readShort();
            // offs is at 26 here; the two length fields add 4, so the data begins 30 bytes after
            // the header plus the name and the extra field.
            return offs + 2 + 2 + fileNameLen + extraLen;
        } catch (Exception ex) {
            // Rethrown as a plain Exception carrying only the message.
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Each entry whose name matches ignoring case is written to outFileName, each one replacing
     * the last. Nothing is done when the runtime reports less than 250000 bytes of total memory.
     */
    public final void extract(String fileName, String outFileName) throws Exception {
        if (Runtime.getRuntime().totalMemory() < 250000) {
            return;
        }
        String uppercaseName = fileName.toUpperCase();
        Vector entries = readEntries();
        for (int i = 0; i < entries.size(); i++) {
            CentralEntry ce = (CentralEntry) entries.
                    elementAt(i);
            if (!ce.name.toUpperCase().equals(uppercaseName)) {
                continue;
            }
            byte[] obuf, compressed;
            seek(localDataOffset(ce));
            // The whole compressed entry is read into memory at once, into an array with 10 spare
            // bytes.
            compressed = new byte[ce.compressedSize + 10];
            read(compressed, 0, ce.compressedSize);

            FileBase out = null;
            try
            {
                 out = FileBase.open(outFileName);
                 // Any existing output file is removed before writing.
                 out.delete();
                 out.openForWrite();

            }
            catch(Exception e)
            {
                System.out.println(e.getMessage());
                throw e;
            }
            if (ce.method == 0) {
                // stored without compression
                out.write(compressed, 0, ce.uncompressedSize);
                System.out.println("Flat");
            } else {
                // Output is inflated in pieces of at most CHUNK_SIZE: 120000 bytes take requests
                // for 50000, 50000 and 20000. A piece yielding 0 bytes, or a throw, ends the loop;
                // any bytes still missing close the output and raise an exception.
                int chunk = CHUNK_SIZE;
                if (ce.uncompressedSize < chunk) {
                    chunk = ce.uncompressedSize;
                }
                obuf = new byte[chunk];
                Inflater inflater = new Inflater(true);
                inflater.reset();
                inflater.setInput(compressed, 0, ce.compressedSize);

                boolean stop = false;
                int len = ce.uncompressedSize;
                while ((len > 0) && (!stop)) {
                    System.out.println("len=" + len);
                    try {
                        int outSize = (len < obuf.length) ? len : obuf.length;
                        int deflen = inflater.inflate(obuf, 0, outSize);
                        System.out.println(deflen);
                        out.write(obuf, 0, deflen);                        
                        System.out.println(-deflen);
                        len -= deflen;
                        stop = (deflen == 0);
                    } catch (Exception ex) {
                        System.out.println("Inflate:" + ex.toString());
                        stop = true;
                    }
                }
                if (len > 0) {
                    out.close();
                    throw new Exception("Inflate: " + len + " bytes not extracted");
                }
            }
            System.out.println("Success.");
            out.close();
        }
    }
}
