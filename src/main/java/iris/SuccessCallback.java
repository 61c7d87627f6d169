package iris;

import android.util.Base64;

import app.nfc.CameraConnection;

public class SuccessCallback implements CameraConnection.CloseCallback {

  public final FrameListener listener;

  public SuccessCallback(FrameListener _listener) {
    listener = _listener;
  }

  @Override
  public void onClosed() {
    listener.verification.cameraSession.stopCallback  = null;
    listener.verification.cameraSession.startCallback = null;
    listener.verification.gate.release();
    // Reads the face from native state again after close and decodes it from Base64 before
    // delivering it.
    listener.callback.onSuccess(Base64.decode(listener.verification._face(), Base64.DEFAULT));
  }
}
