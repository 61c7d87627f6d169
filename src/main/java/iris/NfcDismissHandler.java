package iris;

import app.nfc.NfcReaderController;

/**
 * Set by NFC.start as the reader's dismiss listener; NfcReaderController calls onDismissed when
 * the sheet is cancelled or an NFC alert is dismissed.
 */
public abstract class NfcDismissHandler implements NfcReaderController.DialogListener {
    public abstract void onDismissed();
}
