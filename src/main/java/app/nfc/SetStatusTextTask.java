/*
 * Updates the scan dialog's status text on the UI thread, skipping text that is already shown;
 * text must be non-null because equals is called on it.
 */
package app.nfc;

public class SetStatusTextTask implements Runnable {

  public final ScanDialog dialog;
  public final String text;

  public SetStatusTextTask(ScanDialog dialog, String text) {
    this.dialog = dialog;
    this.text = text;
  }

  @Override
  public void run() {
    if (!text.equals(dialog.currentText)) {
      dialog.currentText = text;
      dialog.messageView.setText(text);
    }
  }
}
