/*
 * Holds what a camera-based read needs: the activity, its preview dialog, and a back-facing camera
 * connection. It also holds a single-permit lock and the application and install identifiers, but
 * declares no reading methods of its own.
 */
package iris;

import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;

import app.nfc.CameraConnection;
import app.nfc.PreviewDialog;

import java.util.concurrent.Semaphore;

public class OCR {
    public final Activity context;
    public final PreviewDialog reader;
    public final CameraConnection overlay;
    public final Semaphore lock = new Semaphore(1);
    public final String applicationIdentifier, installIdentifier;

    public OCR(Activity context, PreviewDialog reader, final String applicationIdentifier, final String installIdentifier) {
        this.context = context;
        this.reader = reader;
        overlay = new CameraConnection(context, reader, CameraCharacteristics.LENS_FACING_BACK);
        this.applicationIdentifier = applicationIdentifier;
        this.installIdentifier = installIdentifier;
    }

    static {
        // Binds the shared native library when the class is first used.
        System.loadLibrary("Iris");
    }
}
