package app.nfc;

import iris.ResponseHandler;

/**
 * Clears the reader's callbacks, releases the session lock and reports finished, all only after
 * reading has stopped and the sheet has collapsed.
 */
public class NfcReleaseTask implements Runnable {

  public final ResponseHandler resultHolder;

  public NfcReleaseTask(ResponseHandler resultHolder) {
    this.resultHolder = resultHolder;
  }

  @Override
  public void run() {
    resultHolder.parent.owner.overlay.stopReading(new NfcReaderController.ReaderStopCallback() {
      @Override
      public void onStopped() {
        resultHolder.parent.owner.reader.stopCallback = null;
        resultHolder.parent.owner.reader.startCallback = null;
        resultHolder.parent.owner.sessionLock.release();
        resultHolder.parent.callback.onFinished();
      }
    });
  }
}
