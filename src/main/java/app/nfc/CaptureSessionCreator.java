/*
 * Builds the capture session once the connection has both a camera device and a preview surface,
 * and returns early otherwise, so it can be run from both the device-open and the surface-ready
 * paths. It creates an image reader whose frames go to the connection's frameListener, then starts
 * a repeating preview request that targets both the preview surface and the reader.
 */
package app.nfc;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import java.util.Arrays;
import java.util.List;

public class CaptureSessionCreator implements Runnable {

    public final CameraConnection connection;

    public CaptureSessionCreator(CameraConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        if (connection.cameraDevice == null || connection.previewSurface == null) {
            return;
        }

        try {
            // The reader size is chosen apart from the preview buffer: the largest area within
            // 1920x1080.
            Size previewSize = connection.chooseOptimalSize(1920, 1080, connection.previewSizes);
            connection.imageReader = ImageReader.newInstance(
                previewSize.getWidth(),
                previewSize.getHeight(),
                connection.hardwareLevel == 2 ? PixelFormat.RGBA_8888 : ImageFormat.YUV_420_888,
                2
            );
            connection.imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(final ImageReader reader) {
                    // Each callback wraps the reader in a new frame sharing cameraLock; no frames
                    // are made once close has set closing.
                    if (connection.frameListener != null && !connection.closing) {
                        connection.frameListener.onFrame(
                            new CameraConnection.ImageFrame(reader, connection.cameraLock)
                        );
                    }
                }
            }, connection.backgroundHandler);
            final CaptureRequest.Builder builder = connection.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            List<Surface> surfaces = Arrays.asList(connection.previewSurface, connection.imageReader.getSurface());
            for(Surface surface: surfaces) {
                builder.addTarget(surface);
            }
            // The session is stored only in onConfigured, which then starts the repeating request
            // on the background handler.
            connection.cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(final CameraCaptureSession session) {
                    connection.captureSession = session;
                    try {
                        session.setRepeatingRequest(builder.build(), null, connection.backgroundHandler);
                    } catch(CameraAccessException | IllegalStateException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(final CameraCaptureSession session) { }

            }, connection.backgroundHandler);
        } catch(IllegalArgumentException | CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
