/*
 * On camera close after a failed face check, detaches the dialog's resume and pause callbacks,
 * frees the verification gate, then reports cancellation.
 */
package iris;

import app.nfc.CameraConnection;

public class AbortCallback implements CameraConnection.CloseCallback {

  public final FrameListener listener;

  public AbortCallback(FrameListener _listener) {
    listener = _listener;
  }

  @Override
  public void onClosed() {
    listener.verification.cameraSession.resumeCallback = null;
    listener.verification.cameraSession.pauseCallback  = null;
    listener.verification.gate.release();
    listener.callback.onCancel();
  }
}
