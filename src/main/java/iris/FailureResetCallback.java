/*
 * Finishes a failed read once the reader has stopped. It detaches the preview resume and pause
 * callbacks so a later resume cannot restart reading. It then releases the session semaphore taken
 * in NFC.start, letting another start proceed, and finally reports failure to the caller.
 */
package iris;

import app.nfc.NfcReaderController;

public class FailureResetCallback implements NfcReaderController.ReaderStopCallback {
    public final DelayedFailureReset delayedFailureReset;

    public FailureResetCallback(DelayedFailureReset delayedFailureReset) {
        this.delayedFailureReset = delayedFailureReset;
    }

    @Override
    public void onStopped() {
        delayedFailureReset.responseHandler.readTask.nfc.reader.resumeCallback = null;
        delayedFailureReset.responseHandler.readTask.nfc.reader.pauseCallback = null;
        delayedFailureReset.responseHandler.readTask.nfc.sessionLock.release();
        delayedFailureReset.responseHandler.readTask.callback.onFailure();
    }
}
