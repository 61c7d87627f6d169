package iris;

import app.nfc.NfcReaderController;

/**
 * Set by NFC.start as the reader's ready callback: once a tag connects, NfcTagListener runs the
 * read task of the NFC that owns it.
 */
public class NfcReadyHandler implements NfcReaderController.ReadyCallback {
    public final NFC owner;
    public final Runnable connectedTask;

    public NfcReadyHandler(NFC owner, Runnable connectedTask) {
        this.owner = owner;
        this.connectedTask = connectedTask;
    }
}
