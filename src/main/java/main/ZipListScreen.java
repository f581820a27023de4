/*
 * Lists a zip archive's entries as a multiple-choice list and extracts the chosen ones into the
 * browser's current folder. The constructor opens the archive and fills the list. Back drops the
 * archive and returns to a refreshed browser. The extract command copies each row's selection onto
 * the matching entry and then calls extractAll.
 */
package main;

import app.file.ZipArchive;
import ziplib.io.zip.ZipEntry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class ZipListScreen extends List implements CommandListener {
	Command selectAllCommand;
	ZipArchive zipFile;

	public ZipListScreen(String name) throws Exception {
		super("zip:" + name, Choice.MULTIPLE);
		try {
			zipFile = new ZipArchive(name);
			setupCommands();
		} catch (Exception e) {
			// Any failure while opening the archive or building the list is rethrown with a
			// ListZip: prefix, so the caller never receives a half-built screen.
			throw new Exception("ListZip:" + e.getMessage());
		}
	}

	private void setupCommands() throws Exception {
		setCommandListener(this);
		addCommand(new Command("Назад", Command.BACK, 1));
		addCommand(new Command("Извлечь", Command.OK, 1));
		addCommand(selectAllCommand = new Command("Выбрать всё",
				Command.ITEM, 1));
		fillList();
	}

	private void fillList() {
		for (int i = 0; i < zipFile.entries.size(); i++) {
			// Rows follow the archive's entry order, so row i names entry i.
			append(((ZipEntry) zipFile.entries.elementAt(i)).getName(), null);
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == Command.BACK) {
			zipFile = null;
			MainApp.display.setCurrent(MainApp.browserScreen);
			MainApp.browserScreen.refreshList();
		} else if (command == selectAllCommand) {
			boolean[] flags = new boolean[size()];
			for (int i = 0; i < flags.length; i++)
				flags[i] = true;
			setSelectedFlags(flags);
		} else if (command.getCommandType() == Command.OK) {
			long startTime = System.currentTimeMillis();
			boolean[] flags = new boolean[size()];
			getSelectedFlags(flags);
			try {
				// mark each entry for extraction according to its selection
				for (int i = 0; i < flags.length; i++) {
					// Every entry is written, with false for unselected ones, so marks left from
					// an earlier extraction are overwritten.
					zipFile.findEntry(getString(i)).selected = flags[i];
				}
				zipFile.extractAll(MainApp.browserScreen.currentPath);
			} catch (Exception e) {
				Alert alert = new Alert("Ошибка", e.getMessage(), null,
						AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				// After an error, the alert returns to this list rather than to the browser.
				MainApp.display.setCurrent(alert, this);
				return;
			}

			// The elapsed time is shown in whole seconds, because integer division turns 2500 ms
			// into 2.
			Alert alert = new Alert("Выполнено",
					"Осталось времени"
							+ ((System.currentTimeMillis() - startTime) / 1000),
					null, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			MainApp.display.setCurrent(alert, this);
		}
	}
}
