/*
 * The counterpart of ScanPauseCallback: on resume it reopens the overlay's camera with no
 * callback, then restarts the queue.
 */
package app.nfc;

import iris.QRCodeAndOCR;
import iris.Queue;

public class ScanResumeCallback implements PreviewDialog.ResumeCallback {
    public final QRCodeAndOCR ocr;
    
    public ScanResumeCallback(QRCodeAndOCR ocr) { 
        this.ocr = ocr;
    }

    @Override
    public void onResume() {
        ocr.overlay.openCamera(null);
        Queue._start();
    } 
}
