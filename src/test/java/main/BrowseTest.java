/*
 * Drives the file browser through the test host. It lists a root that holds two folders and two
 * files, enters a folder, goes back, and jumps to a path typed into the path form.
 */
package main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import app.ui.TextInputForm;

public class BrowseTest {

    @Test
    public void listsFoldersFirstEntersGoesBackAndTakesATypedPath() throws Exception {
        Host.clean();
        Host.file("b.txt", "b");
        Host.file("sub/inner.txt", "i");
        Host.file("a.txt", "a");
        new File(Host.ROOT, "empty").mkdir();
        FileBrowser browser = Host.start();

        assertEquals("/c/", browser.currentPath);
        List<String> top = Host.rows(browser);
        assertEquals(4, top.size());
        // Folders come before files, but the order within each group is not asserted, so each half
        // is compared as a set.
        assertEquals(Set.of("empty/", "sub/"), Set.copyOf(top.subList(0, 2)));
        assertEquals(Set.of("a.txt", "b.txt"), Set.copyOf(top.subList(2, 4)));

        Host.select(browser, "sub/");
        browser.commandAction(browser.selectCommand, browser);
        assertEquals("/c/sub/", browser.currentPath);
        assertEquals(List.of("inner.txt"), Host.rows(browser));

        Host.press(browser, "Назад");
        assertEquals("/c/", browser.currentPath);
        assertEquals(4, browser.size());

        Host.press(browser, "Путь");
        Form form = Host.shown(TextInputForm.class);
        ((TextField) form.get(0)).setString("/c/sub/");
        // Pressing Ok with a typed path must move the browser to that folder and relist it.
        Host.press(form, "Ok");
        assertEquals("/c/sub/", browser.currentPath);
        assertEquals(List.of("inner.txt"), Host.rows(browser));
    }
}
