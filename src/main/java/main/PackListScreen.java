/*
 * Lists the files queued in the browser's selectedFiles and packs them into one zip archive. Its
 * commands edit that shared vector directly. The pack command asks for an archive name through a
 * TextInputForm, and onResult passes the answer to packArchive. packArchive opens the output,
 * creates the ZipOutputStream held in zipStream and feeds each queued path to addFileToArchive, so
 * that method can only work while the stream is open.
 */
package main;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import app.deflate.Deflater;
import app.file.FileBase;
import app.ui.DialogListener;
import app.ui.TextInputForm;
import ziplib.io.zip.ZipEntry;
import ziplib.io.zip.ZipOutputStream;

public class PackListScreen extends List
        implements CommandListener, DialogListener {

    public PackListScreen() {
        super("Список упаковки", List.IMPLICIT);
        try {
            buildCommands();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Command deleteCommand;
    Command clearCommand;
    /**
     * Created anew by each packArchive run; addFileToArchive writes entries into it.
     */
    ZipOutputStream zipStream;
    int counter = 0;

    private void buildCommands() throws Exception {
        this.setCommandListener(this);

        this.addCommand(new Command("Назад", Command.BACK, 1));
        this.addCommand(new Command("Упаковка", Command.OK, 1));
        // The select action removes the item under the cursor from the queue.
        this.setSelectCommand(deleteCommand =
                new Command("Удалить", Command.ITEM, 1));
        this.addCommand(clearCommand =
                new Command("Очистить", Command.ITEM, 1));

        refreshList();
    }

    /**
     * Mirrors selectedFiles index for index, which lets the delete command remove by the list's
     * selected index.
     */
    void refreshList() {
        this.deleteAll();
        for (int i = 0; i < MainApp.browserScreen.selectedFiles.size(); i++) {
            this.append((String) (MainApp.browserScreen.selectedFiles.elementAt(i)),
                    null);
        }
    }

    /**
     * Copies the file in CHUNK_SIZE pieces: a 120000-byte file is written as 50000, 50000 and
     * 20000 bytes.
     */
    void addFileToArchive(String name) throws IOException {
        FileBase f = FileBase.open(name);

        // With the zipPath option on (default true), only the part after the last '/' is kept, so
        // "/e:/docs/a.txt" becomes "a.txt"; with it off, the whole path is the entry name.
        if(MainApp.settings.getBoolean("zipPath",true))
        {
            // Strip path
            int slash = name.lastIndexOf('/');
            if (slash > 0) {
                name = name.substring(slash + 1);
            }
        }
        
        StringBuffer zipName =
          new StringBuffer(name.length());
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            // Characters above 0x7F are shifted down by 0x350 and then by 0x10 or 0x40: 0x440
            // gives 0xF0, then 0xE0; 0x410 gives 0xC0, then 0x80. ZipReader.readEntries applies
            // the opposite mapping.
            if (ch > 0x7F) {
                ch-=0x350;
                if (ch >= 0xF0) {
                    ch-=0x10;
                } else {
                    ch-=0x40;
                }
            }
            zipName.append(ch);
        }
       zipStream.putNextEntry(new ZipEntry(zipName.toString()));

        f.openRead();

        int chunk = ZipReader.CHUNK_SIZE;
        int len = (int) f.fileSize();

        while (len > 0) {
            if (chunk > len) {
                chunk = len;
            }
            byte[] buffer = new byte[chunk];
            f.read(buffer, 0, chunk);

            zipStream.write(buffer, 0, chunk);

            len -= chunk;
        }

        f.close();
    }

    void packArchive(String output) {
        long start = System.currentTimeMillis();

        FileBase out = FileBase.open(output);
        try {
            out.openForWrite();

            zipStream = new ZipOutputStream(out.output);
            // Entries are deflated at the level stored in settings, 6 if unset.
            zipStream.setMethod(Deflater.DEFLATED);
            zipStream.setLevel(MainApp.settings.getInt("level",6));

            for (int i = 0; i < MainApp.browserScreen.selectedFiles.size(); i++) {
                String f = (String) (MainApp.browserScreen.selectedFiles.elementAt(i));
                addFileToArchive(f);
                zipStream.flush();
            }
            zipStream.finish();
            zipStream.close();
            out.close();
        } catch (Exception ex) {
            // On any failure the output is closed and the error stays on screen until dismissed;
            // the partly written archive is not removed.
            out.close();
            Alert alert = new Alert("Ошибка упаковки", ex.getMessage(), null,
                    AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            MainApp.display.setCurrent(alert);
            return;
        }


        // Elapsed time is shown in whole seconds, so 4500 ms displays as 4.
        Alert alert = new Alert("Выполнено", "Осталось времени" +
                (System.currentTimeMillis()-start)/1000,null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);

        MainApp.display.setCurrent(alert);
    }

    public void commandAction(Command c, Displayable d) {
        // Back refreshes the browser, so an archive written into its current folder shows up.
        if (c.getCommandType() == Command.BACK) {
            MainApp.display.setCurrent(MainApp.browserScreen);
            MainApp.browserScreen.refreshList();
            return;
        }

        // Every command other than Back needs a non-empty queue.
        if (MainApp.browserScreen.selectedFiles.size() == 0) {
            return;
        }

        if (c.getCommandType() == Command.OK) {
            // The default name is jzipman.zip in the browser's current folder; onResult packs on
            // any OK answer, whatever the form number.
            new TextInputForm(0,
                    Display.getDisplay(MainApp.instance),
                    this, "Имя архива",
                    MainApp.browserScreen.currentPath +
                    "jzipman.zip",
                    TextInputForm.BUTTONS_OK_CANCEL, true);
        }
        if (c == deleteCommand) {
            MainApp.browserScreen.selectedFiles.
                    removeElementAt(getSelectedIndex());
            refreshList();
            return;
        }
        if (c == clearCommand) {
            // Empties the shared queue and returns straight to the browser.
            MainApp.browserScreen.selectedFiles.removeAllElements();
            MainApp.display.setCurrent(MainApp.browserScreen);
            return;
        }
    }

    public void onResult(int formIdent, int actionCode, String result) {
        if (actionCode != TextInputForm.RESULT_OK) {
            return;
        }
        packArchive(result);
    }
}
