/*
 * Handles each camera frame of a face verification. It first asks the native checker for its
 * state: on state 1 it posts a failed event, on state 2 a completed one, and in both cases it
 * stops the queue and closes the camera with a callback that ends the run. In any other state it
 * throttles frames to one per 66 ms and passes the image planes to the native checker according to
 * pixel format. The shared lastFrameTime holds the time of the last frame processed.
 */
package iris;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;

import app.nfc.CameraConnection;
import app.nfc.DisplayUtils;

import java.util.concurrent.atomic.AtomicLong;

public class FrameListener implements CameraConnection.FrameCallback {

    public final FaceVerification              verification;
    public final Token                         session;
    public final FaceVerification.FaceCallback callback;
    public final AtomicLong                    lastFrameTime;

    public FrameListener(
        FaceVerification               _verification,
        Token                          _session,
        FaceVerification.FaceCallback  _callback,
        AtomicLong                     _lastFrameTime
    ) {
        verification  = _verification;
        session       = _session;
        callback      = _callback;
        lastFrameTime = _lastFrameTime;
    }

    @Override
    public void onFrame(CameraConnection.ImageFrame frame) {
        switch (verification._state()) {
            case 1: {
                if (null != session.sessionId) {
                    HTTP.post(session.host, "/api/face_verification.event",new FailedEvent(this));
                }

                Queue._stop();

                verification.camera.close(
                    new AbortCallback(this)
                );
                break;
            }
            case 2: {
                DisplayUtils.vibrate(verification.activity,100);

                if (null != session.sessionId) {
                    HTTP.post(session.host, "/api/face_verification.event",new CompletedEvent(this));
                }

                // The queue stops before the camera closes, the same order as the dismiss path in
                // FaceVerification.
                Queue._stop();

                verification.camera.close(
                    new SuccessCallback(this)
                );
                break;
            }
            default: {
                long now = System.currentTimeMillis();

                // Example: with lastFrameTime at 1000, a frame at 1050 is dropped, and one at 1066
                // is processed and becomes the new mark.
                if (lastFrameTime.get() + 66 <= now) {
                    lastFrameTime.set(now);

                    try {
                        // Held for the native call and released in finally, even when the format
                        // is rejected.
                        frame.acquire();

                        switch (frame.getFormat()) {
                            case PixelFormat.RGBA_8888: {
                                // Single packed plane; the rotation is the sensor angle in quarter
                                // turns, so 270 becomes 3.
                                verification._run(
                                    frame.getPlanes()[0].getBuffer(),
                                    frame.getWidth(),
                                    frame.getHeight(),
                                    2,
                                    verification.camera.sensorOrientation/90
                                );
                                break;
                            }
                            case ImageFormat.YUV_420_888: {
                                // Y, U and V planes go in separately, each with its own pixel
                                // stride, plus the same quarter-turn rotation.
                                verification._run_YCbCr420FullRangeTriPlanar(
                                    frame.getPlanes()[0].getBuffer(),
                                    frame.getPlanes()[1].getBuffer(),
                                    frame.getPlanes()[2].getBuffer(),
                                    frame.getPlanes()[0].getPixelStride(),
                                    frame.getPlanes()[1].getPixelStride(),
                                    frame.getPlanes()[2].getPixelStride(),
                                    frame.getWidth(),
                                    frame.getHeight(),
                                    verification.camera.sensorOrientation/90
                                );
                                break;
                            }
                            default: {
                                // Only RGBA_8888 and YUV_420_888 are handled; this exception is
                                // not caught by the IllegalStateException handler below.
                                throw new RuntimeException("CameraConnection is returning an unsupported image format");
                            }
                        }
                    } catch (IllegalStateException e) {
                        // Frames that can no longer be read are skipped
                    } finally {
                        frame.release();
                    }
                }
                break;
            }
        }
    }
}
