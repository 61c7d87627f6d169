/*
 * When the preview dialog is shown, starts QR code and OCR scanning: it takes the reader's lock,
 * installs the frame analyzer and the resume, pause and dismiss callbacks, clears native scan
 * state, then opens the camera and starts the queue.
 */
package iris;

import app.nfc.CameraConnection;
import app.nfc.CompletionCallback;
import app.nfc.OcrDismissListener;
import app.nfc.OcrFrameAnalyzer;
import app.nfc.PreviewDialog;
import app.nfc.ScanPauseCallback;
import app.nfc.ScanResumeCallback;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class StartListener implements PreviewDialog.ShowCallback {

  public final Iris              iris;
  public final Iris.IrisListener listener;

  public StartListener(Iris _iris, Iris.IrisListener _listener) {
    iris     = _iris;
    listener = _listener;
  }

  @Override
  public void onShow() {
    QRCodeAndOCR      reader  = iris.qrCodeReader;
    IrisResultHandler handler = new IrisResultHandler(this);

    Objects.requireNonNull(reader);

    try {
      // A timeout throws; an interruption instead leaves the lock untaken and hooks a
      // CompletionCallback to the dialog's dismissal.
      if(!reader.lock.tryAcquire(10, TimeUnit.SECONDS)) {
        throw new RuntimeException("tryAcquire timed out");
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
      handler.starter.iris.cameraSession.setDismissCallback(new CompletionCallback(handler));
      return;
    }

    final AtomicLong lastFrameTime = new AtomicLong(0);
    // Filled in once a session token has been read
    final Token[]    session       = {null};

    CameraConnection camera = reader.overlay;
    // The analyzer and the dismiss listener get the same one-element array, so a token stored by
    // one is seen by the other.
    camera.frameListener = new OcrFrameAnalyzer(reader, session, handler, lastFrameTime);

    PreviewDialog dialog = reader.reader;
    dialog.resumeCallback = new ScanResumeCallback(reader);
    dialog.pauseCallback  = new ScanPauseCallback(reader);

    camera.dismissListener = new OcrDismissListener(reader, session, handler);

    reader._qr_code_reader_clear();
    reader._ocr_clear();

    reader.overlay.preview.setAlertMessage(null);

    reader.overlay.openCamera(null);
    Queue._start();
  }
}
