package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import app.ui.TextInputForm;

public class BrowseTest {

    static String[] rows(List list) {
        String[] rows = new String[list.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getString(i);
        }
        return rows;
    }

    @Test
    public void listsFoldersFirstEntersGoesBackAndTakesATypedPath() throws Exception {
        Host.startClean();
        Host.file("b.txt", "b");
        Host.file("sub/inner.txt", "i");
        Host.file("a.txt", "a");
        new File(Host.ROOT, "empty").mkdir();
        FileBrowser browser = Host.start();

        assertEquals("/c/", browser.currentPath);
        String[] top = rows(browser);
        assertEquals(4, top.length);
        assertEquals(Set.of("empty/", "sub/"), Set.of(top[0], top[1]));
        assertEquals(Set.of("a.txt", "b.txt"), Set.of(top[2], top[3]));

        browser.setSelectedIndex(Arrays.asList(top).indexOf("sub/"), true);
        browser.commandAction(browser.selectCommand, browser);
        assertEquals("/c/sub/", browser.currentPath);
        assertArrayEquals(new String[] {"inner.txt"}, rows(browser));

        Host.press(browser, "Назад");
        assertEquals("/c/", browser.currentPath);
        assertEquals(4, browser.size());

        Host.press(browser, "Путь");
        Form form = Host.shown(TextInputForm.class);
        ((TextField) form.get(0)).setString("/c/sub/");
        Host.press(form, "Ok");
        assertEquals("/c/sub/", browser.currentPath);
        assertArrayEquals(new String[] {"inner.txt"}, rows(browser));
    }
}
