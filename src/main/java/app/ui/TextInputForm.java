/*
 * A form that shows either a message or one text field, plus OK and Cancel commands chosen by
 * flags. The constructor remembers the screen that was current, then makes itself current. On a
 * command it restores that screen and reports requestId, a result code and the typed text to the
 * listener.
 */
package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class TextInputForm extends Form implements CommandListener {

	public static final int BUTTONS_OK = 0;
	public static final int BUTTONS_CANCEL = 1;
	public static final int BUTTONS_OK_CANCEL = 2;

	/**
	 * Input flags share one int with the button mode: the low four bits pick the buttons and these
	 * higher bits pick field constraints. For example, flags 66 (2|64) gives OK and Cancel with a
	 * masked password field.
	 */
	public static final int FLAG_PHONE = 16;
	public static final int FLAG_NUMERIC = 32;
	public static final int FLAG_PASSWORD = 64;
	public static final int FLAG_URL = 128;

	/**
	 * A static value shared by all forms; it is read only when a text field is built.
	 */
	public static int maxLength = 255;
	
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 2;

	private Command okCommand = new Command("Ok", Command.OK, 0);
	private Command cancelCommand = new Command("Отмена", Command.CANCEL, 1);

	private int requestId;
	private Display display;
	private Displayable previous;
	private DialogListener listener;
	private String text;
	private int flags;
	private TextField input;

	public TextInputForm(int requestId, Display d, DialogListener listener, String caption, String text, int flags, boolean withInput) {
		super(caption);
		this.requestId = requestId;
		this.display = d;
		this.listener = listener;
		this.text = text;
		this.flags = flags;

		if(withInput) {
			int ioFlags = 0;
			if((flags & FLAG_PHONE) != 0) ioFlags |= TextField.PHONENUMBER;
			if((flags & FLAG_NUMERIC) != 0) ioFlags |= TextField.NUMERIC;
			if((flags & FLAG_PASSWORD) != 0) ioFlags |= TextField.PASSWORD;
			if((flags & FLAG_URL) != 0) ioFlags |= TextField.URL;

			input = new TextField(null, text, maxLength, ioFlags);
			append(input);
		} else {
			input = null;
			append(text);
		}

		// Low-bit values from 3 to 15 match no case, so no command is added.
		switch(flags & 0x0f) { 
		case BUTTONS_OK:
			this.addCommand(okCommand);
			break;
		case BUTTONS_CANCEL:
			this.addCommand(cancelCommand);
			break;
		case BUTTONS_OK_CANCEL:
			this.addCommand(cancelCommand);
			this.addCommand(okCommand);
			break;
		}

		setCommandListener(this);
		// The previous screen is captured before this form is shown, so commandAction has
		// something to return to.
		previous = d.getCurrent();
		d.setCurrent(this);
	}

	/**
	 * Always builds a message-only form; the new object is kept alive by the display and by its
	 * own command listener.
	 */
	public static void show(int requestId, Display d, DialogListener listener, String caption, String text, int flags) {
		new TextInputForm(requestId, d, listener, caption, text, flags, false);
	}

	public void commandAction(Command c, Displayable arg1) {
		// The screen is restored before the listener runs, so a screen the listener sets is not
		// then replaced by this restore.
		display.setCurrent(previous);

		String inputText;
		if(input != null) {
			inputText = input.getString();
		} else {
			// Message-only forms report an empty string.
			inputText = "";
		}
		
		if(c == okCommand) {
			listener.onResult(requestId, RESULT_OK, inputText);
		} else if(c == cancelCommand) {
			listener.onResult(requestId, RESULT_CANCEL, inputText);
		}
	}

}
