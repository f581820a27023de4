/*
 * Tests packing and unpacking. Archives are built with java.util.zip under the host's file root,
 * then opened or extracted through the browser's screens and checked with ZipFile. ZipArchive and
 * ZipReader are also called directly on archives that were damaged by patching single bytes. The
 * last test round-trips the program's own Deflater and Inflater, with and without a preset
 * dictionary.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import app.deflate.Deflater;
import app.deflate.Inflater;
import app.file.ZipArchive;
import app.ui.TextInputForm;

public class ZipJobsTest {

    /**
     * Holds 1000 bytes of one repeated phrase. It deflates to very little, and several expected
     * counts depend on that length of 1000.
     */
    static final String TEXT = "hello zip ".repeat(100);

    /**
     * Writes an archive under the file root, names in CP866 as the program packs them; each entry
     * is a name, its bytes and whether stored.
     */
    static File zip(String name, Object... entries) throws Exception {
        File file = new File(Host.ROOT, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file),
                Charset.forName("IBM866"))) {
            for (int i = 0; i < entries.length; i += 3) {
                byte[] data = (byte[]) entries[i + 1];
                ZipEntry e = new ZipEntry((String) entries[i]);
                // A STORED entry needs its size and CRC set before putNextEntry, because
                // ZipOutputStream writes them into the local header. Deflated entries leave both
                // to the stream.
                if ((Boolean) entries[i + 2]) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    e.setMethod(ZipEntry.STORED);
                    e.setSize(data.length);
                    e.setCrc(crc.getValue());
                }
                out.putNextEntry(e);
                out.write(data);
            }
        }
        return file;
    }

    /** An archive of TEXT as d.txt whose central directory declares 256 bytes more than that. */
    static void longer(String name) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(zip(name, "d.txt", TEXT.getBytes(), false),
                "rw")) {
            // The end-of-central-directory record is 22 bytes, and the single central header is 46
            // bytes plus the 5-byte name d.txt. That puts offset 25 of the header on the second
            // byte of the uncompressed size. A size of 1000 is 0x03E8, so writing 4 gives 0x04E8,
            // or 1256, which is 256 more than the data holds.
            f.seek(f.length() - 22 - 51 + 25);
            f.write(4);
        }
    }

    static void choose(FileBrowser browser, String row) {
        Host.select(browser, row);
        browser.commandAction(browser.selectCommand, browser);
    }

    static byte[] bytes(String name) throws Exception {
        return Files.readAllBytes(new File(Host.ROOT, name).toPath());
    }

    static List<String> names(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        // ISO-8859-1 maps each name byte to one char, so the CP866 names can still be read and
        // counted without decoding errors.
        try (ZipFile z = new ZipFile(zip, StandardCharsets.ISO_8859_1)) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        return names;
    }

    /** Packs the pack list into the named archive through the Упаковка form. */
    static PackListScreen pack(String archive) throws Exception {
        Host.press(MainApp.browserScreen, "Список");
        PackListScreen list = Host.shown(PackListScreen.class);
        Host.press(list, "Упаковка");
        TextInputForm form = Host.shown(TextInputForm.class);
        assertEquals(MainApp.browserScreen.currentPath + "jzipman.zip",
                ((TextField) form.get(0)).getString());
        ((TextField) form.get(0)).setString(archive);
        Host.press(form, "Ok");
        return list;
    }

    @Test
    public void packListAddsRemovesClearsAndReturns() throws Exception {
        Host.clean();
        Host.file("a.txt", "a");
        Host.file("b.txt", "b");
        zip("z.zip", "x", new byte[1], false);
        FileBrowser browser = Host.start();
        choose(browser, "a.txt");
        // Choosing a file row adds its full path to the pack list, as the list rows show.
        choose(browser, "b.txt");

        Host.press(browser, "Список");
        PackListScreen list = Host.shown(PackListScreen.class);
        assertEquals(List.of("/c/a.txt", "/c/b.txt"), Host.rows(list));
        Host.select(list, "/c/a.txt");
        list.commandAction(list.deleteCommand, list);
        assertEquals(List.of("/c/b.txt"), Host.rows(list));

        Host.file("new.txt", "n");
        // new.txt is written while the list is on screen, so finding it after Назад means the
        // browser relists its folder on return.
        Host.press(list, "Назад");
        assertSame(browser, Host.shown(FileBrowser.class));
        assertTrue(Host.rows(browser).contains("new.txt"));

        Host.press(browser, "Список");
        list = Host.shown(PackListScreen.class);
        Host.press(list, "Очистить");
        assertTrue(browser.selectedFiles.isEmpty());
        Host.shown(FileBrowser.class);

        Host.press(browser, "Список");
        list = Host.shown(PackListScreen.class);
        Host.press(list, "Упаковка");
        // With the list cleared, Упаковка must stay on the list screen. The pause gives any screen
        // change time to show.
        Thread.sleep(300);
        assertSame(list, Host.current());
    }

    @Test
    public void packDeflatesEveryListedFileUnderItsNameAndListsCyrillicBack() throws Exception {
        Host.clean();
        Host.file("a.txt", TEXT);
        Host.file("sub/Привет.txt", "мир");
        FileBrowser browser = Host.start();
        choose(browser, "a.txt");
        choose(browser, "sub/");
        choose(browser, "Привет.txt");
        pack("/c/out.zip");

        assertEquals("Выполнено", Host.shown(Alert.class).getTitle());
        File out = new File(Host.ROOT, "out.zip");
        try (ZipFile z = new ZipFile(out, StandardCharsets.ISO_8859_1)) {
            ZipEntry a = z.getEntry("a.txt");
            assertEquals(ZipEntry.DEFLATED, a.getMethod());
            // With default settings, the 1000 repetitive bytes must deflate to under 100, and each
            // entry is named without its folder.
            assertTrue(a.getCompressedSize() < 100);
            assertEquals(TEXT, new String(z.getInputStream(a).readAllBytes(), "UTF-8"));
        }
        assertEquals(2, names(out).size());

        // Calls the path-form result directly to move the browser back to /c/.
        browser.onResult(0, TextInputForm.RESULT_OK, "/c/");
        choose(browser, "out.zip");
        ZipListScreen zipList = Host.shown(ZipListScreen.class);
        // The Cyrillic name that the program packed comes back readable in the archive list.
        assertEquals(List.of("a.txt", "Привет.txt"), Host.rows(zipList));
    }

    @Test
    public void packKeepsWholePathsAtTheStoredLevelAndReplacesAnExistingArchive() throws Exception {
        Host.clean();
        Host.file("a.txt", TEXT);
        File existing = Host.file("old.zip", "old".repeat(1000));
        FileBrowser browser = Host.start();
        // These settings are changed after start but before packing. zipPath false keeps the whole
        // path /c/a.txt as the entry name, and level 0 leaves the data larger than the text.
        MainApp.settings.putBoolean("zipPath", false);
        MainApp.settings.putInt("level", 0);
        choose(browser, "a.txt");
        PackListScreen list = pack("/c/out.zip");

        Host.shown(Alert.class);
        try (ZipFile z = new ZipFile(new File(Host.ROOT, "out.zip"))) {
            assertTrue(z.getEntry("/c/a.txt").getCompressedSize() > TEXT.length());
        }

        Host.press(list, "Назад");
        Host.shown(FileBrowser.class);
        // Packing onto the existing 3000-byte file must replace it, leaving one entry and exactly
        // the size of out.zip.
        pack("/c/old.zip");
        assertEquals("Выполнено", Host.shown(Alert.class).getTitle());
        assertEquals(List.of("/c/a.txt"), names(existing));
        assertEquals(new File(Host.ROOT, "out.zip").length(), existing.length());
    }

    @Test
    public void openingAZipListsItsFilesInOrderAndANonZipShowsAnError() throws Exception {
        Host.clean();
        zip("z.zip", "b.txt", new byte[1], false, "dir/", new byte[0], true,
                "dir/a.txt", new byte[1], true);
        Host.file("fake.zip", "not a zip");
        FileBrowser browser = Host.start();

        choose(browser, "z.zip");
        ZipListScreen zipList = Host.shown(ZipListScreen.class);
        assertEquals(List.of("b.txt", "dir/a.txt"), Host.rows(zipList));
        Host.press(zipList, "Назад");

        Host.shown(FileBrowser.class);
        choose(browser, "fake.zip");
        // A file that is not a zip must show an alert starting with ListZip: and leave the browser
        // in /c/.
        assertTrue(Host.shown(Alert.class).getString().startsWith("ListZip:"));
        assertEquals("/c/", browser.currentPath);
    }

    @Test
    public void extractWritesTheSelectedEntriesIntoTheCurrentFolder() throws Exception {
        Host.clean();
        Host.file("sub/d.txt", "old");
        zip("sub/z.zip", "dir/s.txt", "stored".getBytes(), true, "d.txt", TEXT.getBytes(), false,
                "u.txt", "u".getBytes(), false);
        FileBrowser browser = Host.start();
        choose(browser, "sub/");
        choose(browser, "z.zip");
        ZipListScreen zipList = Host.shown(ZipListScreen.class);
        zipList.setSelectedIndex(0, true);
        zipList.setSelectedIndex(1, true);
        Host.press(zipList, "Извлечь");

        assertEquals("Выполнено", Host.shown(Alert.class).getTitle());
        assertEquals("stored", new String(bytes("sub/s.txt")));
        assertEquals(TEXT, new String(bytes("sub/d.txt")));
        assertFalse(new File(Host.ROOT, "sub/u.txt").exists());

        Host.press(zipList, "Выбрать всё");
        Host.press(zipList, "Извлечь");
        // Выбрать всё selects every row, so this extraction also writes the u.txt skipped before.
        assertEquals("u", new String(bytes("sub/u.txt")));
    }

    @Test
    public void anArchivePastTheBufferWindowExtractsByteForByte() throws Exception {
        Host.clean();
        byte[] first = new byte[300000];
        byte[] second = new byte[250000];
        new Random(1).nextBytes(first);
        new Random(2).nextBytes(second);
        for (int i = 0; i < second.length; i += 2) {
            second[i] = 7;
        }
        zip("big.zip", "first.bin", first, true, "second.bin", second, false);
        // The archive must be larger than 400000 bytes to reach past the buffer window named in
        // the test.
        assertTrue(new File(Host.ROOT, "big.zip").length() > 400000);
        FileBrowser browser = Host.start();
        choose(browser, "big.zip");
        ZipListScreen zipList = Host.shown(ZipListScreen.class);
        Host.press(zipList, "Выбрать всё");
        Host.press(zipList, "Извлечь");

        assertArrayEquals(first, bytes("first.bin"));
        assertArrayEquals(second, bytes("second.bin"));
    }

    @Test
    public void aBadLocalHeaderOrDataPastTheEndFailsExtraction() throws Exception {
        Host.clean();
        File bad = zip("bad.zip", "a.txt", "abc".getBytes(), true);
        try (RandomAccessFile f = new RandomAccessFile(bad, "rw")) {
            // Overwrites the first byte of the first local header's signature. Listing still
            // works, but extraction must fail.
            f.write(0);
        }
        File cut = zip("cut.zip", "a.txt", "abc".getBytes(), true);
        try (RandomAccessFile f = new RandomAccessFile(cut, "rw")) {
            // Offset 20 of the central header is the low byte of the compressed size. Writing 0x7f
            // turns the 3 stored bytes into a claim of 127, which runs past the data in the file.
            f.seek(f.length() - 22 - 51 + 20);
            f.write(0x7f);
        }
        longer("long.zip");
        FileBrowser browser = Host.start();
        choose(browser, "bad.zip");
        ZipListScreen zipList = Host.shown(ZipListScreen.class);
        Host.press(zipList, "Выбрать всё");
        Host.press(zipList, "Извлечь");
        Alert alert = Host.shown(Alert.class);
        assertEquals("Ошибка", alert.getTitle());
        assertEquals("invalid local signature", alert.getString());

        ZipArchive archive = new ZipArchive("/c/cut.zip");
        Exception e = assertThrows(Exception.class,
                () -> archive.extract(archive.findEntry("a.txt"), "/c/a.txt"));
        assertEquals("Not enought compressed data", e.getMessage());
        ZipArchive cutShort = new ZipArchive("/c/long.zip");
        e = assertThrows(Exception.class,
                () -> cutShort.extract(cutShort.findEntry("d.txt"), "/c/d.txt"));
        // A larger uncompressed size alone, in long.zip, must fail with the same message.
        assertEquals("Not enought compressed data", e.getMessage());
    }

    @Test
    public void zipReaderListsFilesAndExtractsIgnoringCase() throws Exception {
        Host.clean();
        zip("r.zip", "dir/", new byte[0], true, "dir/S.txt", "stored".getBytes(), true,
                "d.txt", TEXT.getBytes(), false,
                "Два.txt", "второй".getBytes(StandardCharsets.UTF_8), false);
        Host.start();
        ZipReader reader = new ZipReader("/c/r.zip");
        assertArrayEquals(new String[] {"dir/S.txt", "d.txt", "Два.txt"}, reader.getEntryNames());
        reader.extract("DIR/s.TXT", "/c/s.txt");
        reader.extract("D.txt", "/c/d.txt");
        // Lookup ignores case for Cyrillic as well as Latin letters, and the target path does not
        // depend on the entry name.
        reader.extract("ДВА.TXT", "/c/x.txt");
        assertEquals("stored", new String(bytes("s.txt")));
        assertEquals(TEXT, new String(bytes("d.txt")));
        assertEquals("второй", new String(bytes("x.txt"), StandardCharsets.UTF_8));
    }

    /**
     * The timeout fails the test if reading corrupt data loops instead of throwing.
     */
    @Test(timeout = 20000)
    public void zipReaderFailsOnDataThatEndsEarlyOrIsCorrupt() throws Exception {
        Host.clean();
        longer("long.zip");
        File bad = zip("bad.zip", "d.txt", TEXT.getBytes(), false);
        try (RandomAccessFile f = new RandomAccessFile(bad, "rw")) {
            f.seek(28);
            // Offset 28 of the local header holds the low byte of the extra-field length. The data
            // starts after the 30-byte header, the 5-byte name and that extra field, and 0xff
            // overwrites its first byte.
            f.seek(30 + 5 + f.read());
            f.write(0xff);
        }
        Host.start();
        Exception e = assertThrows(Exception.class,
                () -> new ZipReader("/c/long.zip").extract("d.txt", "/c/d.txt"));
        // ZipReader reports what it could not produce: the 1256 declared bytes minus the 1000 the
        // data holds.
        assertEquals("Inflate: 256 bytes not extracted", e.getMessage());
        e = assertThrows(Exception.class,
                () -> new ZipReader("/c/bad.zip").extract("d.txt", "/c/d.txt"));
        // Corrupting the first deflate byte must yield none of the 1000 bytes.
        assertEquals("Inflate: 1000 bytes not extracted", e.getMessage());
    }

    static byte[] deflate(Deflater d, byte[] data) throws Exception {
        d.setInput(data);
        d.finish();
        // The buffer is 64 bytes larger than the input. Each deflate call gets the space still
        // left, until finished reports true.
        byte[] out = new byte[data.length + 64];
        int n = 0;
        while (!d.finished()) {
            n += d.deflate(out, n, out.length - n);
        }
        return java.util.Arrays.copyOf(out, n);
    }

    @Test
    public void inflaterGivesBackWhatDeflaterMadeWithDictionaryAndReset() throws Exception {
        byte[] data = TEXT.getBytes();
        Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
        byte[] packed = deflate(d, data);
        assertEquals(data.length, d.getTotalIn());
        assertEquals(packed.length, d.getTotalOut());

        Inflater i = new Inflater();
        i.setInput(packed);
        byte[] out = new byte[data.length];
        assertEquals(data.length, i.inflate(out));
        assertArrayEquals(data, out);
        assertTrue(i.isFinished());
        assertEquals(packed.length, i.getTotalIn());
        assertEquals(data.length, i.getTotalOut());

        byte[] dict = "hello zip".getBytes();
        d.reset();
        d.write(dict);
        packed = deflate(d, data);
        i.reset();
        i.setInput(packed);
        // Without the dictionary, the inflater produces nothing and reports isPending. Writing the
        // same dictionary bytes clears that, and the next inflate gives back the whole text.
        assertEquals(0, i.inflate(out));
        assertTrue(i.isPending());
        i.write(dict);
        assertFalse(i.isPending());
        java.util.Arrays.fill(out, (byte) 0);
        assertEquals(data.length, i.inflate(out));
        assertArrayEquals(data, out);
    }
}
