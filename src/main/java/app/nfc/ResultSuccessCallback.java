/*
 * On preview dismissal after a successful face verification, reports the NFC result held by
 * FaceVerificationCallback to the starter's listener. The verification bytes are passed as the
 * final argument, after the chip data.
 */
package app.nfc;

import iris.Iris;

public class ResultSuccessCallback implements PreviewDialog.DismissCallback {
  public final FaceVerificationCallback parent;
  public final byte[] bytes;

  public ResultSuccessCallback(FaceVerificationCallback parent, byte[] bytes) {
    this.parent = parent;
    this.bytes = bytes;
  }

  @Override
  public void onDismiss() {
    FaceVerificationCallback owner = parent;
    owner.owner.outer.starter.listener.onResult(new Iris.IrisResult(
        owner.first,
        owner.second,
        owner.third,
        owner.fourth,
        owner.fifth,
        owner.sixth,
        owner.seventh,
        owner.eighth,
        owner.data,
        bytes));
  }
}
