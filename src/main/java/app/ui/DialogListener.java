/*
 * Callback that receives a dialog's id, its result code and the entered text.
 */
package app.ui;

public interface DialogListener {
	public void onResult(int dialogId, int result, String text);
}
