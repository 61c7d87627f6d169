/*
 * Camera open callback that stores the opened device on the connection and then runs the given
 * action, which CameraConnection supplies as its CaptureSessionCreator.
 */
package app.nfc;

import android.hardware.camera2.CameraDevice;

public class CameraOpenCallback extends CameraDevice.StateCallback {

    public final CameraConnection connection;
    public final Runnable openedAction;

    public CameraOpenCallback(
            final CameraConnection connection,
            final Runnable openedAction
    ) {
        this.connection = connection;
        this.openedAction = openedAction;
    }

    @Override
    public void onOpened(final CameraDevice cameraDevice) {
        connection.cameraDevice = cameraDevice;
        openedAction.run();
    }

    /**
     * Disconnect, error and close leave connection.cameraDevice as it is.
     */
    @Override
    public void onDisconnected(final CameraDevice cameraDevice) { }

    @Override
    public void onError(final CameraDevice cameraDevice, final int i) { }

    @Override
    public void onClosed(final CameraDevice cameraDevice) { }
}
