/*
 * When the preview pauses, stops the queue and closes the overlay without a close callback.
 */
package app.nfc;

import iris.QRCodeAndOCR;
import iris.Queue;

public class ScanPauseCallback implements PreviewDialog.PauseCallback {
    public final QRCodeAndOCR ocr;
    
    public ScanPauseCallback(QRCodeAndOCR ocr) {
        this.ocr = ocr;
    }

    @Override
    public void onPause() {
        Queue._stop();
        ocr.overlay.close(null);
    }
}
