package main;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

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
    ZipOutputStream zipStream;
    int counter = 0;

    private void buildCommands() throws Exception {
        this.setCommandListener(this);

        this.addCommand(new Command("Назад", Command.BACK, 1));
        this.addCommand(new Command("Упаковка", Command.OK, 1));
        this.setSelectCommand(deleteCommand =
                new Command("Удалить", Command.ITEM, 1));
        this.addCommand(clearCommand =
                new Command("Очистить", Command.ITEM, 1));

        refreshList();
    }

    void refreshList() {
        this.deleteAll();
        for (int i = 0; i < main.browserScreen.selectedFiles.size(); i++) {
            this.append((String) (main.browserScreen.selectedFiles.elementAt(i)),
                    null);
        }
    }

    void addFileToArchive(String name) throws IOException {
        FileBase f = FileBase.open(name);

        if(main.settings.getBoolean("zipPath",true))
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

        f.close2();
    }

    void packArchive(String output) {
        long start = System.currentTimeMillis();

        FileBase out = FileBase.open(output);
        try {
            out.openForWrite();

            zipStream = new ZipOutputStream(out.output);
            // 8 = deflate
            zipStream.setMethod(8);
            zipStream.setLevel(main.settings.getInt("level",6));

            for (int i = 0; i < main.browserScreen.selectedFiles.size(); i++) {
                String f = (String) (main.browserScreen.selectedFiles.elementAt(i));
                addFileToArchive(f);
                zipStream.flush();
            }
            zipStream.finish();
            zipStream.close();
            out.close2();
        } catch (Exception ex) {
            out.close2();
            Alert alert = new Alert("Ошибка упаковки", ex.getMessage(), null,
                    AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            main.display.setCurrent(alert);
            return;
        }


        Alert alert = new Alert("Выполнено", "Осталось времени" +
                (System.currentTimeMillis()-start)/1000,null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);

        main.display.setCurrent(alert);
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.BACK) {
            main.display.setCurrent(main.browserScreen);
            main.browserScreen.refreshList();
            return;
        }

        if (main.browserScreen.selectedFiles.size() == 0) {
            return;
        }

        if (c.getCommandType() == Command.OK) {
            new TextInputForm(0,
                    Display.getDisplay(main.instance),
                    this, "Имя архива",
                    main.browserScreen.currentPath +
                    "jzipman.zip",
                    2, true);
        }
        if (c == deleteCommand) {
            main.browserScreen.selectedFiles.
                    removeElementAt(getSelectedIndex());
            refreshList();
            return;
        }
        if (c == clearCommand) {
            main.browserScreen.selectedFiles.removeAllElements();
            main.display.setCurrent(main.browserScreen);
            return;
        }
    }

    public void onResult(int formIdent, int actionCode, String result) {
        if (actionCode != 1) {
            return;
        }
        packArchive(result);
    }
}
