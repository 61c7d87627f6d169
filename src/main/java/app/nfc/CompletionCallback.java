/*
 * When the preview dialog is dismissed, reports a cancel to the listener held by the handler's
 * starter.
 */
package app.nfc;

import iris.IrisResultHandler;

public class CompletionCallback implements PreviewDialog.DismissCallback {
  public final IrisResultHandler callback;

  public CompletionCallback(IrisResultHandler callback) {
    this.callback = callback;
  }

  @Override
  public void onDismiss() {
    callback.starter.listener.onCancel();
  }
}
