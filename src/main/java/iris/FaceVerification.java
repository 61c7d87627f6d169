/*
 * Runs one face verification against a supplied portrait: it hands the portrait to native code,
 * opens the front camera in the shared preview dialog and starts the processing queue, after which
 * FrameListener feeds frames to the native checker. The gate semaphore lets one verification run
 * at a time; verifyFace takes it, and the close callbacks release it once the camera shuts after
 * success, failure or dismissal. When the session token has an id, lifecycle events are posted to
 * its host.
 */
package iris;

import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;

import android.util.Base64;

import app.nfc.CameraConnection;
import app.nfc.PreviewDialog;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import seismic.rarity.R;

public class FaceVerification {

  public final Activity activity;
  public final PreviewDialog cameraSession;
  public final CameraConnection camera;
  public final String applicationIdentifier;
  public final String installIdentifier;

  public static final int SENTINEL = 0;

  /**
   * Native methods bound to the Iris library loaded in the static block; FrameListener polls
   * _state after each frame and reads _face or _error to build events.
   */
  public final native void _clear();

  public final native void _set_portrait(String portrait);

  public final native int _state();

  public final native int _error();

  public final native String _face();

  public final native String _version();

  public final native void _run(ByteBuffer frame, int width, int height, int format, int rotation);

  public final native void _run_YCbCr420FullRangeTriPlanar(ByteBuffer buffer_y, ByteBuffer buffer_u, ByteBuffer buffer_v, int pixel_stride_y, int pixel_stride_u, int pixel_stride_v, int width, int height, int rotation);

  static {
    // Loading here as well as in Iris lets the native methods resolve even if this class is used
    // before Iris is loaded.
    System.loadLibrary("Iris");
  }

  /**
   * One permit: a second verifyFace waits up to ten seconds for the current run to release it.
   */
  public final Semaphore gate = new Semaphore(1);

  public void verifyFace(final Token session, byte[] portrait, final FaceCallback callback) {
    try {
      // A timeout throws instead of cancelling, so the callback hears nothing in that case.
      if(!gate.tryAcquire(10, TimeUnit.SECONDS)) {
        throw new RuntimeException("tryAcquire timed out");
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
      callback.onCancel();
      return;
    }

    // Starting at zero makes the first frame always pass FrameListener's 66 ms throttle.
    final AtomicLong lastFrameTime = new AtomicLong(0);

    camera.frameListener = new FrameListener(this,session,callback,lastFrameTime);

    // The resume callback runs when the dialog starts again: the camera reopens and the queue
    // restarts. The pause callback below runs when it stops, and does the reverse.
    cameraSession.resumeCallback = new PreviewDialog.ResumeCallback() {
      @Override
      public void onResume() {
        camera.openCamera(null);
        Queue._start();
      }
    };

    cameraSession.pauseCallback = new PreviewDialog.PauseCallback() {
      @Override
      public void onPause() {
        Queue._stop();
        camera.close(null);
      }
    };

    // Dismissing the dialog aborts the run: post ABORTED, stop the queue, and only after the
    // camera has closed release the gate and report cancellation.
    camera.dismissListener = new CameraConnection.DismissCallback() {
      @Override
      public void onDismiss() {
        if (null != session.sessionId) {
          HTTP.post(session.host, "/api/face_verification.event",new JSONObject() {
            {
              try {
                put("merchant_id", session.merchantId);
                put("session_id",  session.sessionId);
                put("state", "ABORTED");
                put("application_identifier", applicationIdentifier);
                put("install_identifier",     installIdentifier);
              } catch (JSONException e) {
                throw new RuntimeException(e);
              }
            }
          });
        }

        Queue._stop();

        camera.close(
          new CameraConnection.CloseCallback() {
            @Override
            public void onClosed() {
              cameraSession.resumeCallback = null;
              cameraSession.pauseCallback  = null;
              gate.release();
              callback.onCancel();
            }
          }
        );
      }
    };

    if (null != session.sessionId) {
      HTTP.post(session.host, "/api/face_verification.event",new JSONObject() {
        {
          try {
            put("merchant_id",            session.merchantId);
            put("session_id",             session.sessionId);
            put("state",                  "INITIATED");
            put("application_identifier", applicationIdentifier);
            put("install_identifier",     installIdentifier);
          } catch (JSONException e) {
            throw new RuntimeException(e);
          }
        }
      });
    }

    // Called before the portrait is set, so each run starts from a cleared native state.
    _clear();

    // The portrait bytes go to native code as single-line Base64 text; NO_WRAP leaves out the line
    // breaks the default flag would insert.
    _set_portrait(new String(
        Base64.encode(portrait, Base64.NO_WRAP),
        StandardCharsets.UTF_8
    ));

    camera.preview.setAlertMessage(activity.getString(R.string.iris_hold_your_device_at_arms_length_and_position_your_face_in_the_center_of_the_screen));

    // Opening the camera last puts every callback and listener above in place before the first
    // frame arrives.
    camera.openCamera(null);
    Queue._start();
  }

  public interface FaceCallback {
    public void onSuccess(byte[] portrait);
    public void onCancel();
  }

  public FaceVerification(
    Activity activity,
    PreviewDialog dialog,
    String applicationIdentifier,
    String installIdentifier
  ) {
    this.activity                        = activity;
    this.cameraSession                   = dialog;
    this.camera                          = new CameraConnection(activity,dialog,CameraCharacteristics.LENS_FACING_FRONT);
    this.applicationIdentifier           = applicationIdentifier;
    this.installIdentifier               = installIdentifier;
  }
}
