/*
 * Tests the browser's menu jobs by pressing labelled commands through the test host: confirmed
 * delete, rename, properties and about text, the settings form, exit with the stored start path,
 * and the progress form. The Settings and RecordPrefs stores are also tested directly. Each test
 * starts from Host.clean(), and Host.shown waits for every screen change before the screen is
 * used.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import app.file.Settings;
import app.ui.RecordPrefs;
import app.ui.TextInputForm;

public class BrowserJobsTest {

    @Test
    public void deleteAsksThenOkRemovesAndCancelKeeps() throws Exception {
        Host.clean();
        File a = Host.file("a.txt", "a");
        Host.file("b.txt", "b");
        FileBrowser browser = Host.start();

        Host.select(browser, "a.txt");
        Host.press(browser, "Удалить");
        TextInputForm ask = Host.shown(TextInputForm.class);
        assertEquals("Удалить файл 'a.txt'?", Host.text(ask));
        // Отмена must leave a.txt in place. The browser has to be back on the display before the
        // next press.
        Host.press(ask, "Отмена");
        assertTrue(a.exists());

        Host.shown(FileBrowser.class);
        Host.press(browser, "Удалить");
        // a.txt is not selected again, so its removal shows that the selection survived the
        // cancel.
        Host.press(Host.shown(TextInputForm.class), "Ok");
        assertFalse(a.exists());
        assertEquals(List.of("b.txt"), Host.rows(browser));
    }

    @Test
    public void renameOffersTheNameAndRenamesInTheCurrentFolder() throws Exception {
        Host.clean();
        File x = Host.file("x.txt", "xyz");
        FileBrowser browser = Host.start();

        Host.select(browser, "x.txt");
        Host.press(browser, "Переименовать");
        TextInputForm form = Host.shown(TextInputForm.class);
        TextField name = (TextField) form.get(0);
        assertEquals("x.txt", name.getString());
        name.setString("z.txt");
        Host.press(form, "Ok");

        assertFalse(x.exists());
        assertEquals("xyz", Files.readString(new File(Host.ROOT, "z.txt").toPath()));
        assertEquals(List.of("z.txt"), Host.rows(browser));
    }

    @Test
    public void propertiesShowSizeAndMemoryAndAboutOkChangesNothing() throws Exception {
        Host.clean();
        File a = Host.file("a.txt", "12345");
        FileBrowser browser = Host.start();

        Host.select(browser, "a.txt");
        Host.press(browser, "Свойства");
        TextInputForm props = Host.shown(TextInputForm.class);
        // The size line holds the byte count of the five-byte file. The memory figures vary, so
        // only their digits are matched.
        assertTrue(Host.text(props), Host.text(props).matches(
                "Размер:5\n\nВсего памяти:\\d+\nДоступно памяти:\\d+"));
        Host.press(props, "Ok");

        Host.shown(FileBrowser.class);
        Host.press(browser, "О программе");
        TextInputForm about = Host.shown(TextInputForm.class);
        assertEquals("О программе", about.getTitle());
        assertTrue(Host.text(about).startsWith("JZipMan"));
        Host.press(about, "Ok");
        assertTrue(a.exists());
        Host.shown(FileBrowser.class);
    }

    @Test
    public void settingsShowStoredValuesStoreOnOkAndNotOnCancel() throws Exception {
        Host.clean();
        FileBrowser browser = Host.start();

        Host.press(browser, "Настройки");
        SettingsForm form = Host.shown(SettingsForm.class);
        boolean[] flags = new boolean[3];
        form.optionsGroup.getSelectedFlags(flags);
        // With an empty record store, all three options default to on and the level to 6.
        assertArrayEquals(new boolean[] {true, true, true}, flags);
        assertEquals("6", form.levelField.getString());

        form.levelField.setString("9");
        Host.press(form, "Отмена");
        // The 9 typed before Отмена must not reach the stored settings.
        assertEquals(6, MainApp.settings.getInt("level", 6));
        Host.shown(FileBrowser.class);

        Host.press(browser, "Настройки");
        form = Host.shown(SettingsForm.class);
        form.optionsGroup.setSelectedIndex(0, false);
        form.levelField.setString("");
        SettingsForm blank = form;
        // Host.press matches labels exactly, and this label is spelled as the settings form has
        // it, unlike the "Ok" of TextInputForm. An empty level fails to parse, the exception
        // escapes the command, the form stays shown and no level is stored.
        assertThrows(NumberFormatException.class, () -> Host.press(blank, "ОК"));
        assertSame(form, Host.current());
        assertNull(MainApp.settings.values.get("level"));

        form.levelField.setString("9");
        Host.press(form, "ОК");
        Host.shown(FileBrowser.class);
        Host.press(browser, "Настройки");
        form = Host.shown(SettingsForm.class);
        form.optionsGroup.getSelectedFlags(flags);
        // Only the first option was cleared before the successful ОК. Both that change and level 9
        // come back when the form reopens.
        assertArrayEquals(new boolean[] {false, true, true}, flags);
        assertEquals("9", form.levelField.getString());
    }

    @Test
    public void exitStoresThePathAndTheNextStartOpensThere() throws Exception {
        Host.clean();
        Host.file("sub/in.txt", "i");
        FileBrowser browser = Host.start();
        Host.select(browser, "sub/");
        browser.commandAction(browser.selectCommand, browser);
        Host.press(browser, "Выход");
        // Выход must clear MainApp.instance, which the test treats as the program having ended.
        assertNull(MainApp.instance);

        browser = Host.start();
        assertEquals("/c/sub/", browser.currentPath);
        assertEquals(List.of("in.txt"), Host.rows(browser));
        // The first Назад goes up from /c/sub/ to /c/. The second, pressed at the root, leaves the
        // program.
        Host.press(browser, "Назад");
        Host.press(browser, "Назад");
        assertNull(MainApp.instance);

        // This start opens /c/ rather than /c/sub/, so leaving from the root also replaced the
        // stored path.
        assertEquals("/c/", Host.start().currentPath);
    }

    @Test
    public void progressShowsItsGaugeAndStopReturns() throws Exception {
        Host.clean();
        FileBrowser browser = Host.start();
        ProgressForm progress = new ProgressForm(browser);
        // ProgressForm runs on its own thread so that the test thread stays free to press Стоп.
        Thread thread = new Thread(progress);
        thread.start();
        assertSame(progress, Host.shown(ProgressForm.class));
        assertTrue(progress.get(0) instanceof Gauge);

        Host.press(progress, "Стоп");
        // Стоп must let run return within five seconds, after which the browser is shown again.
        thread.join(5000);
        assertFalse(thread.isAlive());
        Host.shown(FileBrowser.class);
    }

    @Test
    public void settingsKeepBooleansAsOneAndZeroWithDefaults() throws Exception {
        Host.clean();
        Host.start();
        Settings s = new Settings();
        assertTrue(s.getBoolean("b", true));
        assertFalse(s.getBoolean("b", false));
        s.putBoolean("b", true);
        assertEquals("1", s.values.get("b"));
        assertTrue(s.getBoolean("b", false));
        s.putBoolean("b", false);
        assertEquals("0", s.values.get("b"));
        s.values.put("b", "yes");
        // A stored "yes" reads as false even against a default of true.
        assertFalse(s.getBoolean("b", true));

        assertEquals(6, s.getInt("i", 6));
        s.putInt("i", 3);
        assertEquals(3, s.getInt("i", 6));
        assertEquals("d", s.getString("t", "d"));
        s.putString("t", "/c/");
        assertEquals("/c/", s.getString("t", "d"));
    }

    @Test
    public void recordPrefsMapRoundTripsAndAMissingStoreLoadsEmpty() throws Exception {
        Host.clean();
        Host.start();
        Hashtable<String, String> map = new Hashtable<>();
        map.put("Путь", "/c/sub/");
        map.put("expr", "a=b");
        // Cyrillic keys and a value containing = must survive a save and a load through a fresh
        // RecordPrefs of the same name.
        new RecordPrefs("T").saveMap(map);
        assertEquals(map, new RecordPrefs("T").loadMap());

        // A store that was never saved loads as an empty map instead of failing.
        assertTrue(new RecordPrefs("none").loadMap().isEmpty());
    }
}
