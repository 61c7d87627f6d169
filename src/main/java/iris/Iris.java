/*
 * Builds one shared preview dialog and the QR/OCR, OCR, NFC and face readers around it, all tagged
 * with the app's package name and a per-install identifier. start installs a show callback and
 * then shows the dialog on the UI thread; once the dialog is shown, StartListener begins QR code
 * and OCR scanning.
 */
package iris;

import android.app.Activity;

import android.content.Context;
import android.content.SharedPreferences;

import app.nfc.PreviewDialog;
import app.nfc.PreviewStarter;

import java.util.UUID;

public class Iris {
  public  final Activity         activity;
  public  final PreviewDialog    cameraSession;
  public  final QRCodeAndOCR     qrCodeReader;
  public  final OCR              ocrReader;
  public  final NFC              nfcReader;
  public  final FaceVerification faceVerifier;

  static {
    System.loadLibrary("Iris");
  }

  public interface IrisListener {
    public void onResult(IrisResult result);
    public void onCancel();
  }

  static public class IrisResult {
    public IrisResult(
      String        _merchantId,
      String        _sessionId,
      String        _hmac,
      String        _application_private_key,
      String        _oem,
      String        _qr_code,
      String        _ocr_document,
      String        _nfc_document,
      byte[]        _face,
      byte[]        _contact_photo
    ) {
    }
  };

  public Iris(
    Activity activity
  ) {
    String applicationIdentifier  = activity.getPackageName();
    String installIdentifier;

    // The preferences file is named after the activity's simple class name, so a different host
    // activity gets its own install identifier.
    SharedPreferences preferences    = activity.getSharedPreferences(activity.getClass().getSimpleName(),Context.MODE_PRIVATE);
    String            installationId = preferences.getString("IRIS_INSTALL_IDENTIFIER","");

    // A missing or empty stored value leads to a fresh random UUID, which is saved so later
    // constructions reuse it.
    if (installationId.isEmpty()) {
      installIdentifier        = UUID.randomUUID().toString();
      SharedPreferences.Editor preferencesEditor = preferences.edit();
      preferencesEditor.putString("IRIS_INSTALL_IDENTIFIER",installIdentifier);
      preferencesEditor.apply();
    } else {
      installIdentifier = installationId;
    }

    this.activity    = activity;
    this.cameraSession = new PreviewDialog();
    this.qrCodeReader = new QRCodeAndOCR(
      activity,
      this.cameraSession,
      applicationIdentifier,
      installIdentifier
    );
    this.ocrReader = new OCR(
      activity,
      this.cameraSession,
      applicationIdentifier,
      installIdentifier
    );
    this.nfcReader = new NFC(
      activity,
      this.cameraSession,
      applicationIdentifier,
      installIdentifier
    );
    this.faceVerifier = new FaceVerification(
      activity,
      this.cameraSession,
      applicationIdentifier,
      installIdentifier
    );
  }

  public void start(IrisListener listener) {
    // Set before the dialog is shown so that the show event reaches StartListener.
    cameraSession.showCallback = new StartListener(this,listener);

    // PreviewStarter is posted with runOnUiThread, which runs it at once when the caller is
    // already on the UI thread.
    activity.runOnUiThread(
      new PreviewStarter(
        cameraSession,
        activity
      )
    );
  }
}
