package main;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.app.Headless;

/**
 * Starts main.MainApp in MicroEmulator's headless runner, as the README's start command does, with
 * the file root /c/ and the record store under the test user.home.
 */
final class Host {

    static final File HOME = new File(System.getProperty("user.home"), ".microemulator");
    static final File ROOT = new File(HOME, "filesystem/c");

    /** Empties the file root and the record store. */
    static void clean() {
        // HOME holds both the file root and the record store, so one delete empties both. The root
        // is then made again, because the program lists /c/.
        delete(HOME);
        ROOT.mkdirs();
    }

    /** Starts the program on what the file root and the record store hold now. */
    static FileBrowser start() throws Exception {
        // Cleared so the wait below cannot return the browser of an earlier run.
        MainApp.browserScreen = null;
        Headless.main(new String[] {"--usesystemclassloader", "--impl",
                "org.microemu.cldc.file.FileSystem", "--rms", "file", "main.MainApp"});
        // Both checks are needed: the new browser must exist and also be the screen shown.
        waitFor(() -> MainApp.browserScreen != null && current() == MainApp.browserScreen);
        return MainApp.browserScreen;
    }

    static Displayable current() {
        return MainApp.display.getCurrent();
    }

    /** Waits until the display shows a screen of this type, and returns it. */
    static <T> T shown(Class<T> type) throws InterruptedException {
        waitFor(() -> type.isInstance(current()));
        return type.cast(current());
    }

    static java.util.List<String> rows(List list) {
        java.util.List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            rows.add(list.getString(i));
        }
        return rows;
    }

    static void select(List list, String row) {
        list.setSelectedIndex(rows(list).indexOf(row), true);
    }

    /** The message of a form that shows text and no input field. */
    static String text(Form form) {
        return ((StringItem) form.get(0)).getText();
    }

    /** Chooses the command with this label on the screen, as its soft key would. */
    static void press(Displayable screen, String label) throws Exception {
        // getCommands is not public, so it is reached through reflection on Displayable.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object o : (Vector<?>) commands.invoke(screen)) {
            Command c = (Command) o;
            // The screen is called as its own listener, so a screen that does not implement
            // CommandListener fails the cast.
            if (c.getLabel().equals(label)) {
                ((CommandListener) screen).commandAction(c, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen.getTitle());
    }

    static File file(String name, String text) throws Exception {
        File f = new File(ROOT, name);
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 100 polls of 50 ms, about 5 seconds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        // The condition is checked again here, so one that turns true on the last poll still
        // passes.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Children go first because File.delete does not remove a folder that still has entries.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
