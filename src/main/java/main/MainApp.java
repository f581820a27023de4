/*
 * Starts the MIDlet and keeps the shared display, settings and browser screen in static fields
 * that the other screens use. Static helpers quit the app and show error alerts.
 */
package main;

import app.file.Settings;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainApp extends MIDlet {

	public static MainApp instance;
	public static Display display;
	public static FileBrowser browserScreen;
	public static Runnable task;
	public static Settings settings;

	public MainApp() {
		instance = this;
		settings = new Settings();
		display = Display.getDisplay(this);
		browserScreen = new FileBrowser();
	}

	public void startApp() {
		Display.getDisplay(this).setCurrent(browserScreen);
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {

	}

	/**
	 * Settings are saved first. The instance is cleared last because the two calls before it go
	 * through it.
	 */
	public static void shutdown() {
		settings.save();
		MainApp.instance.destroyApp(true);
		MainApp.instance.notifyDestroyed();
		MainApp.instance = null;
	}

	public static void showError(String msg) {
		Alert alert = new Alert("Ошибка", msg, null, AlertType.ERROR);
		// The alert stays until the user dismisses it, and then the screen that was current before
		// it comes back.
		alert.setTimeout(Alert.FOREVER);
		MainApp.display.setCurrent(alert);
	}
}
