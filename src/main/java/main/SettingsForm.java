/*
 * Shows a form for editing stored options. It is filled from MainApp.settings when built and
 * written back only when OK is pressed. Both commands return to the browser screen, and Cancel
 * leaves the settings untouched. Values use the keys zipPath, unzipPath, savePath, level and
 * filter.
 */
package main;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class SettingsForm extends Form implements CommandListener {
	ChoiceGroup optionsGroup;
	TextField levelField, filterField;

	public SettingsForm() {
		super("Настройки");
		optionsGroup = new ChoiceGroup("Свойства", Choice.MULTIPLE);
		// The field accepts a single numeric character, so a level can only be entered as one
		// digit.
		levelField = new TextField("Степень сжатия", "", 1, TextField.NUMERIC);
		filterField = new TextField("Filter", "", 30, TextField.ANY);
		try {
			initForm();
		} catch (Exception e) {
			// A failure while filling the form is only printed, so the form keeps whatever was
			// added before the failure.
			e.printStackTrace();
		}
	}

	private void initForm() throws Exception {
		setCommandListener(this);
		addCommand(new Command("Отмена", Command.CANCEL, 1));
		addCommand(new Command("ОК", Command.OK, 1));
		optionsGroup.setLabel("Свойства");
		this.append(optionsGroup);
		this.append(levelField);
		optionsGroup.append("Zip: Игнорировать путь файла", null);
		optionsGroup.append("UnZip: Игнорировать путь файла", null);
		optionsGroup.append("Сохранять путь перед выходом", null);
		// Flag order matches the append order above: index 0 is the zip path option, 1 the unzip
		// path option and 2 saving the path. All of them default to true.
		boolean[] flags = {
				MainApp.settings.getBoolean("zipPath", true),
				MainApp.settings.getBoolean("unzipPath", true),
				MainApp.settings.getBoolean("savePath", true) };
		optionsGroup.setSelectedFlags(flags);
		levelField.setString(Integer.toString(MainApp.settings.getInt("level",
				6)));
		filterField.setString(MainApp.settings.getString("filter", ""));
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.CANCEL) {
			MainApp.display.setCurrent(MainApp.browserScreen);
		} else if (c.getCommandType() == Command.OK) {
			boolean[] flags = new boolean[3];
			optionsGroup.getSelectedFlags(flags);
			MainApp.settings.putBoolean("zipPath", flags[0]);
			MainApp.settings.putBoolean("unzipPath", flags[1]);
			MainApp.settings.putBoolean("savePath", flags[2]);
			// An empty level field makes parseInt throw here, after the three flags have already
			// been put.
			MainApp.settings.putInt("level", Integer.parseInt(levelField
					.getString()));
			MainApp.settings.putString("filter", filterField.getString());
			MainApp.display.setCurrent(MainApp.browserScreen);
		}
	}
}
