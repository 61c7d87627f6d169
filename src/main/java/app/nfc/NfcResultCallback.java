/*
 * Turns the result of an NFC read into the outcome reported to the starter's listener, which is
 * delivered only when the camera session's preview dialog is dismissed. When the token has face
 * verification enabled, the chip data is first sent to the face verifier, and
 * FaceVerificationCallback chooses the dismiss callback. Otherwise the dismiss callback reports
 * the eight strings and data with an empty face byte array. A failure sets a dismiss callback that
 * reports a cancel.
 */
package app.nfc;

import iris.Iris;
import iris.IrisResultHandler;
import iris.NFC;
import iris.Token;

public class NfcResultCallback implements NFC.ResultCallback {

  public final IrisResultHandler outer;
  public final Token token;

  public NfcResultCallback(IrisResultHandler outer, Token token) {
    this.outer = outer;
    this.token = token;
  }

  @Override
  public void onResult(
      String first,
      String second,
      String third,
      String fourth,
      String fifth,
      String sixth,
      String seventh,
      String eighth,
      byte[] data) {
    if (token.faceVerification) {
      outer.starter.iris.faceVerifier
          .verifyFace(token, data, new FaceVerificationCallback(this,
              first,
              second,
              third,
              fourth,
              fifth,
              sixth,
              seventh,
              eighth,
              data));
    } else {
      outer.starter.iris.cameraSession.setDismissCallback(new PreviewDialog.DismissCallback() {
        @Override
        public void onDismiss() {
          outer.starter.listener.onResult(new Iris.IrisResult(
              first,
              second,
              third,
              fourth,
              fifth,
              sixth,
              seventh,
              eighth,
              data,
              new byte[0]));
        }
      });
    }
  }

  @Override
  public void onFailure() {
    outer.starter.iris.cameraSession.setDismissCallback(new PreviewDialog.DismissCallback() {
      @Override
      public void onDismiss() {
        outer.starter.listener.onCancel();
      }
    });
  }
}
