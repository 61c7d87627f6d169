/*
 * Pairs a back-camera connection with native QR code and OCR readers that work on camera frames.
 * Each reader has its own clear, run and state calls. The QR reader yields its decoded data as a
 * String. OCR yields a String array of passwords, the same type NFC.start takes. The single-permit
 * lock and identifiers are held for callers; nothing in this class takes the lock.
 */
package iris;

import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;

import app.nfc.CameraConnection;
import app.nfc.PreviewDialog;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

public class QRCodeAndOCR {
    public final Activity context;
    public final PreviewDialog reader;
    public final CameraConnection overlay;

    public final Semaphore lock = new Semaphore(1);
    public final String applicationIdentifier, installIdentifier;

    public QRCodeAndOCR(Activity context, PreviewDialog reader, final String applicationIdentifier, final String installIdentifier) {
        this.context = context;
        this.reader = reader;
        this.overlay = new CameraConnection(context, reader, CameraCharacteristics.LENS_FACING_BACK);
        this.applicationIdentifier = applicationIdentifier;
        this.installIdentifier = installIdentifier;
    }

    public interface ResultListener {
    }

    public final native void _qr_code_reader_clear();

    /**
     * The Y plane comes with its row and pixel strides, because a camera plane's rows may be
     * padded beyond the width and its pixels may not be adjacent.
     */
    public final native void _qr_code_reader_run(ByteBuffer y_data, int width, int height, int row_stride, int pixel_stride);

    public final native int _qr_code_reader_state();

    public final native String _qr_code_reader_data();

    public final native void _ocr_clear();

    public final native void _ocr_run(ByteBuffer y_data, int width, int height, int row_stride, int pixel_stride);

    public final native int _ocr_state();

    /**
     * An array of passwords in the form NFC.start accepts.
     */
    public final native String[] _ocr_passwords();

    static {
        System.loadLibrary("Iris");
    }

}
