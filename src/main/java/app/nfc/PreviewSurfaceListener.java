/*
 * When the preview texture becomes available, wraps it in a Surface stored on the connection and
 * runs the action, which CameraConnection supplies as its CaptureSessionCreator.
 */
package app.nfc;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class PreviewSurfaceListener implements CameraPreviewSheet.PreviewListener {

    public final CameraConnection connection;
    public final Runnable action;

    public PreviewSurfaceListener(final CameraConnection connection, final Runnable action) {
        this.connection = connection;
        this.action = action;
    }

    @Override
    public void onAvailable(final SurfaceTexture texture) {
        connection.previewSurface = new Surface(texture);
        action.run();
    }

}
