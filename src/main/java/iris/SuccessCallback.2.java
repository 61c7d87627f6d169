package iris;

import android.util.Base64;

import app.nfc.NfcReaderController;

public class SuccessCallback implements NfcReaderController.ReaderStopCallback {
    public final DelayedSuccess delayedSuccess;

    public SuccessCallback(DelayedSuccess delayedSuccess) {
        this.delayedSuccess = delayedSuccess;
    }

    @Override
    public void onStopped() {
        delayedSuccess.responseHandler.readTask.nfc.reader.stopCallback = null;
        delayedSuccess.responseHandler.readTask.nfc.reader.startCallback = null;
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
