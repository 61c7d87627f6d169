package app.nfc;

import iris.QRCodeAndOCR;
import iris.Queue;

public class ScanPauseCallback implements PreviewDialog.StartCallback {
    public final QRCodeAndOCR ocr;
    
    public ScanPauseCallback(QRCodeAndOCR ocr) {
        this.ocr = ocr;
    }

    @Override
    public void onStart() {
        Queue._stop();
        ocr.overlay.close(null);
    }
}
