/*
 * Sets the cancel button's visibility to the given View visibility value;
 * NfcReaderController.setCancelVisibility posts it to the UI thread.
 */
package app.nfc;

public class SetButtonVisibilityTask implements Runnable {

  public final ScanDialog dialog;
  public final int visibility;

  public SetButtonVisibilityTask(ScanDialog dialog, int visibility) {
    this.dialog = dialog;
    this.visibility = visibility;
  }

  @Override
  public void run() {
    dialog.cancelButton.setVisibility(visibility);
  }
}
