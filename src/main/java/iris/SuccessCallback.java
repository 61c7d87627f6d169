/*
 * Finishes a successful run in one of two roles, chosen by the constructor used: as a camera close
 * callback for face verification, or as an NFC reader stop callback for a document read. Either
 * way it detaches the resume and pause callbacks, releases the gate or session lock, and passes
 * the decoded results to the caller.
 */
package iris;

import android.util.Base64;

import app.nfc.CameraConnection;
import app.nfc.NfcReaderController;

public class SuccessCallback implements CameraConnection.CloseCallback, NfcReaderController.ReaderStopCallback {

  public final FrameListener listener;
  public final DelayedSuccess delayedSuccess;

  public SuccessCallback(FrameListener _listener) {
    listener = _listener;
    delayedSuccess = null;
  }

  @Override
  public void onClosed() {
    listener.verification.cameraSession.resumeCallback = null;
    listener.verification.cameraSession.pauseCallback  = null;
    listener.verification.gate.release();
    // The native face string is Base64, decoded with DEFAULT flags into the byte array given to
    // onSuccess.
    listener.callback.onSuccess(Base64.decode(listener.verification._face(), Base64.DEFAULT));
  }

  public SuccessCallback(DelayedSuccess delayedSuccess) {
    this.delayedSuccess = delayedSuccess;
    this.listener = null;
  }

  @Override
  public void onStopped() {
    delayedSuccess.responseHandler.readTask.nfc.reader.resumeCallback = null;
    delayedSuccess.responseHandler.readTask.nfc.reader.pauseCallback = null;
    // Releasing before onResult lets the callback start another read without waiting on the lock.
    delayedSuccess.responseHandler.readTask.nfc.sessionLock.release();
    delayedSuccess.responseHandler.readTask.callback.onResult(
        delayedSuccess.responseHandler.readTask.nfc._given_names(),
        delayedSuccess.responseHandler.readTask.nfc._surname(),
        delayedSuccess.responseHandler.readTask.nfc._nationality(),
        delayedSuccess.responseHandler.readTask.nfc._document_number(),
        delayedSuccess.responseHandler.readTask.nfc._document_type(),
        delayedSuccess.responseHandler.readTask.nfc._expiry_date(),
        delayedSuccess.responseHandler.readTask.nfc._issuing_country(),
        delayedSuccess.responseHandler.readTask.nfc._issuer(),
        Base64.decode(delayedSuccess.responseHandler.readTask.nfc._portrait(), Base64.DEFAULT)
    );
  }
}
