/*
 * Shows one directory on the device as a list and handles the menu commands given on it.
 * refreshList rebuilds the list for currentPath, which changes through folder selection, Back and
 * the path dialog. Commands that act on an entry first copy its label into selectedName, then open
 * a TextInputForm whose answer comes back through onResult, keyed by the form number. Selecting a
 * plain file adds its full path to selectedFiles, which PackListScreen reads and edits through
 * MainApp.browserScreen.
 */
package main;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import app.file.FileBase;
import app.ui.DialogListener;
import app.ui.TextInputForm;
import ziplib.io.zip.ZipUtil;

public class FileBrowser extends List implements
        CommandListener, DialogListener {

    Command backCommand;
    Command listCommand;
    Command exitCommand;
    Command aboutCommand;
    Command pathCommand;
    Command selectCommand;
    Command settingsCommand;
    Command deleteCommand;
    Command renameCommand;
    Command propertiesCommand;

    /**
     * Expected to end with '/', because child names are appended to it directly and Back strips
     * one trailing character before it looks for the parent.
     */
    public String currentPath = "/e:/";
    /**
     * Full paths queued for packing, in selection order; selecting the same file twice stores it
     * twice.
     */
    Vector selectedFiles = new Vector();
    /**
     * Label of the entry under the cursor when a command was given; onResult still uses it after
     * the dialog closes.
     */
    String selectedName = "";

    public FileBrowser() {
        super("Файлы", List.IMPLICIT);
        try {
            // With the savePath option on (default true), start from the stored path, or from the
            // first root if none was stored.
            if (MainApp.settings.getBoolean("savePath", true)) {
                currentPath = MainApp.settings.getString(
                        "Путь", FileBase.listRoots()[0]);
            }
            buildCommands();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildCommands() throws Exception {
        this.setCommandListener(this);


        addCommand(backCommand =
                new Command("Назад", Command.BACK, 1));
        
        
        addCommand(listCommand =
                new Command("Список", Command.SCREEN, 1));
        
        setSelectCommand(selectCommand =
                new Command("Выбрать", Command.ITEM, 1));

        addCommand(pathCommand =
                new Command("Путь", Command.ITEM, 1));
        
        addCommand(deleteCommand =
                new Command("Удалить", Command.ITEM, 1));
        
        addCommand(renameCommand =
                new Command("Переименовать", Command.ITEM, 1));

        addCommand(propertiesCommand =
                new Command("Свойства", Command.ITEM, 1));
        
        addCommand(settingsCommand =
                new Command("Настройки", Command.ITEM, 1));
        
        addCommand(aboutCommand =
                new Command("О программе", Command.ITEM, 1));
        
        addCommand(exitCommand =
                new Command("Выход", Command.ITEM, 1));
       
        ZipUtil.init();
        
        refreshList();
    }

    /**
     * Clears and refills the list so its indices match the current directory listing, and shows
     * the path as the title.
     */
    public void refreshList() {
        deleteAll();
        setTitle(currentPath);
        String[] files = FileBase.listDir(currentPath);
        // Folders first
        for (int i = 0; i < files.length; i++) {
            // Entries with a '/' after the first character count as folders and are listed first;
            // an entry starting with '/' matches neither loop.
            if (files[i].indexOf('/') > 0) {
                append(files[i], null);
            }
        }
        // Files last
        for (int i = 0; i < files.length; i++) {
            if (files[i].indexOf('/') == -1) {
                append(files[i], null);
            }
        }
    }

    /**
     * Back, exit, about, settings and path work without a selection; the later commands need one
     * and return silently when nothing is selected.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            // Example: "/e:/dir/" becomes "/e:/dir", whose last slash is at 3, giving "/e:/". At
            // "/e:/" the last slash is at 0, so Back is handled as Exit.
            String p = currentPath.substring(0,
                    currentPath.length() - 1);
            int slash = p.lastIndexOf('/');            
            if (slash != 0) {                
                currentPath = p.substring(0, slash + 1);
                refreshList();
                return;
            } else {
                c = exitCommand;
            }
        }

        if (c == exitCommand) {
            // Stored under the same key the constructor reads at start-up.
            if (MainApp.settings.getBoolean("savePath", true)) {
                MainApp.settings.putString("Путь", currentPath);
            }
            MainApp.shutdown();
            return;
        }

        if (c == aboutCommand) {
            // Form number 4 has no branch in onResult, so closing this box has no further effect.
            TextInputForm.show(4,
                    Display.getDisplay(MainApp.instance),
                    this, "О программе",
                    "JZipMan\nCopyright (c) Jane Doe 2006\nUsing:\n" +
                    "ZipLib\nCopyright (c) 2003 Example Corp.\n" +
                    "Code from\nTMyFile library for J2ME\n" +
                    "Copyright (C) 2005 by John Smith",
                    TextInputForm.BUTTONS_OK);
            return;
        }

        if (c == settingsCommand) {
            SettingsForm settingsForm = new SettingsForm();

            MainApp.display.setCurrent(settingsForm);

            return;
        }

        if (c == pathCommand) {
            // Form number 0: on OK the edited text replaces currentPath.
            new
                    TextInputForm(0,
                    Display.getDisplay(MainApp.instance),
                    this, "Выбрать путь", currentPath, TextInputForm.BUTTONS_OK_CANCEL,
                    true);
            return;

        }

        if (getSelectedIndex() == -1) {
            return;
        }
        // Recorded here so that onResult acts on this entry after its dialog closes.
        selectedName = getString(getSelectedIndex());

        if (c == deleteCommand) {
            // Form number 1: on OK onResult deletes currentPath + selectedName.
            TextInputForm.show(1,
                    Display.getDisplay(MainApp.instance),
                    this, "Подтверждение",
                    "Удалить файл '" + selectedName + "'?",
                    TextInputForm.BUTTONS_OK_CANCEL);

            return;
        }

        if (c == renameCommand) {
            // Form number 2, prefilled with the current name.
            new TextInputForm(2,
                    Display.getDisplay(MainApp.instance),
                    this, "Переименовать" + currentPath + selectedName + "'?",
                    selectedName,
                    TextInputForm.BUTTONS_OK_CANCEL,
                    true);

            return;
        }

        if (c == propertiesCommand) {
            try {
                // The file is opened only to read its size and the storage totals; form number 3
                // needs no handling in onResult.
                FileBase f = FileBase.open(currentPath + selectedName);
                f.openRead();
                TextInputForm.show(3,
                        Display.getDisplay(MainApp.instance),
                        this, "Свойства:" + selectedName,
                        "Размер:" + f.fileSize() +
                        "\n\nВсего памяти:" + f.totalSize() +
                        "\nДоступно памяти:" + f.availableSize(),
                        TextInputForm.BUTTONS_OK);
                f.close();
            } catch (IOException ex) {
                MainApp.showError(ex.getMessage());
            }

            return;
        }

        if (c == listCommand) {
            PackListScreen s = new PackListScreen();

            MainApp.display.setCurrent(s);

            return;
        }

        if (size() == 0) {
            return;
        }

        if (c == selectCommand) {
            // A trailing '/' marks a folder, whose name is appended: "/e:/" + "dir/" gives
            // "/e:/dir/".
            if (selectedName.charAt(selectedName.length() - 1) == '/') {
                currentPath += selectedName;
                refreshList();
            } else if (selectedName.toLowerCase().endsWith(".zip") ||
                    selectedName.toLowerCase().endsWith(".jar") ||
                    selectedName.toLowerCase().endsWith(".zip.gif")) {
                // Names ending in .zip, .jar or .zip.gif, in any case, open in a ZipListScreen; if
                // building it fails, the error is shown and this list stays current.
                ZipListScreen s = null;
                try {
                    s = new ZipListScreen(currentPath + selectedName);
                } catch (Exception ex) {
                    MainApp.showError(ex.getMessage());
                    return;
                }
                MainApp.display.setCurrent(s);
            } else {
                // Any other file is queued by its full path for packing.
                selectedFiles.addElement(currentPath + selectedName);
            }

            return;
        }
    }

    /**
     * Cancelled dialogs and forms 3 and 4 pass through without effect.
     */
    public void onResult(int formIdent, int actionCode, String result) {
        if (formIdent == 0 && actionCode == TextInputForm.RESULT_OK) {
            currentPath = result;
            refreshList();
            return;
        }
        if (formIdent == 1 && actionCode == TextInputForm.RESULT_OK) {
            FileBase f = FileBase.open(currentPath + selectedName);
            f.delete();
            refreshList();
            return;
        }
        if (formIdent == 2 && actionCode == TextInputForm.RESULT_OK) {
            FileBase f = FileBase.open(currentPath + selectedName);
            // Keeps only the part after the last '/', so the file stays in currentPath:
            // "x/new.txt" becomes "new.txt".
            int slash = result.lastIndexOf('/');
            if (slash >= 0) {
                result = result.substring(slash + 1);
            }
            try {
                f.rename(currentPath + result);
            } catch (IOException ex) {
                MainApp.showError(ex.getMessage());
            }
            // Refreshed even when the rename failed, so the list shows what is on disk.
            refreshList();
            return;
        }
    }
}
