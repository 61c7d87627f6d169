/*
 * Ends a failed NFC read. It stops the reader and, once the sheet has collapsed, clears the
 * reader's pause and resume callbacks, releases the session lock and reports failure to the read
 * task's callback.
 */
package app.nfc;

import iris.ResponseHandler;

public class NfcReleaseTask implements Runnable {

  public final ResponseHandler resultHolder;

  public NfcReleaseTask(ResponseHandler resultHolder) {
    this.resultHolder = resultHolder;
  }

  @Override
  public void run() {
    resultHolder.readTask.nfc.overlay.stopReading(new NfcReaderController.ReaderStopCallback() {
      @Override
      public void onStopped() {
        resultHolder.readTask.nfc.reader.resumeCallback = null;
        resultHolder.readTask.nfc.reader.pauseCallback = null;
        resultHolder.readTask.nfc.sessionLock.release();
        resultHolder.readTask.callback.onFailure();
      }
    });
  }
}
