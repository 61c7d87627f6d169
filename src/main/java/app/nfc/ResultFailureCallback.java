/*
 * On preview dismissal after face verification was cancelled, reports a cancel to the starter's
 * listener.
 */
package app.nfc;

public class ResultFailureCallback implements PreviewDialog.DismissCallback {
  public final FaceVerificationCallback parent;

  public ResultFailureCallback(FaceVerificationCallback parent) {
    this.parent = parent;
  }

  @Override
  public void onDismiss() {
    parent.owner.outer.starter.listener.onCancel();
  }
}
