/*
 * Stand-in for the ZipLib library's zip writer, which can't be had: hands the work on to the JDK's
 * java.util.zip.ZipOutputStream. Entry names are written one byte per char (ISO-8859-1), so names
 * the program has already mapped to CP866 byte values keep them.
 */
package ziplib.io.zip;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ZipOutputStream {

    private final java.util.zip.ZipOutputStream out;

    public ZipOutputStream(OutputStream os) {
        out = new java.util.zip.ZipOutputStream(os, StandardCharsets.ISO_8859_1);
    }

    public void setMethod(int method) {
        out.setMethod(method);
    }

    public void setLevel(int level) {
        out.setLevel(level);
    }

    public void putNextEntry(ZipEntry entry) throws IOException {
        out.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void finish() throws IOException {
        out.finish();
    }

    public void close() throws IOException {
        out.close();
    }
}
