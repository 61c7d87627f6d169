/*
 * Receives the outcome of face verification for an NFC read. In either case the report to the
 * caller waits until the camera session's preview is dismissed. It carries the eight strings and
 * data bytes from the NFC result so ResultSuccessCallback can build the final result with the face
 * bytes added; a cancel installs ResultFailureCallback instead.
 */
package app.nfc;

import iris.FaceVerification;

public class FaceVerificationCallback implements FaceVerification.FaceCallback {

  public final NfcResultCallback owner;
  public final String first;
  public final String second;
  public final String third;
  public final String fourth;
  public final String fifth;
  public final String sixth;
  public final String seventh;
  public final String eighth;
  public final byte[] data;

  public FaceVerificationCallback(NfcResultCallback owner, String first, String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth, byte[] data) {
    this.owner = owner;
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
    this.fifth = fifth;
    this.sixth = sixth;
    this.seventh = seventh;
    this.eighth = eighth;
    this.data = data;
  }

  @Override
  public void onSuccess(final byte[] bytes) {
    // The verification bytes become the last field of the result, after the chip data.
    owner.outer.starter.iris.cameraSession.setDismissCallback(new ResultSuccessCallback(this, bytes));
  }

  @Override
  public void onCancel() {
    owner.outer.starter.iris.cameraSession.setDismissCallback(new ResultFailureCallback(this));
  }
}
