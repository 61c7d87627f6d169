/*
 * Runs one camera, chosen by lens facing, that feeds a preview sheet and an image reader whose
 * frames go to frameListener. The constructor picks the camera and buffer size and queues the
 * preview on the dialog. openCamera either shows an error dialog or expands the sheet, obtains
 * camera permission, starts the background thread and opens the device. Opening the device and
 * getting the preview surface each run a CaptureSessionCreator, which builds the session once both
 * exist. close tears everything down and collapses the sheet, while cameraLock keeps imageReader
 * from being closed while a frame holds an image.
 */
package app.nfc;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Size;
import android.view.Surface;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;

import android.app.Activity;
import android.app.AlertDialog;
import seismic.rarity.R;

public class CameraConnection {

    public interface OpenCallback {
        void onReady();
    }

    public interface DismissCallback {
        void onDismiss();
    }

    public interface CloseCallback {
        void onClosed();
    }

    /**
     * Hands one pending image to frameListener. acquire and release must pair: an image is held
     * only while the shared lock is held, so close waits for the frame to be released.
     */
    public static class ImageFrame {

        public final ImageReader reader;
        public final Semaphore lock;
        public Image image;

        public ImageFrame(final ImageReader reader, final Semaphore lock) {
            this.reader = reader;
            this.lock = lock;
        }

        /**
         * Blocks until no other frame holds the lock, then takes the newest image;
         * acquireLatestImage closes older ones. When no image is ready, the lock is given back at
         * once, image stays null and the getters below throw.
         */
        public void acquire() {
            lock.acquireUninterruptibly();
            image = reader.acquireLatestImage();
            if (image == null) {
                lock.release();
            }
        }

        public int getFormat() {
            if (image == null) {
                throw new IllegalStateException("No image has been acquired");
            }
            return image.getFormat();
        }

        public int getHeight() {
            if (image == null) {
                throw new IllegalStateException("No image has been acquired");
            }
            return image.getHeight();
        }

        public Image.Plane[] getPlanes() {
            if (image == null) {
                throw new IllegalStateException("No image has been acquired");
            }
            return image.getPlanes();
        }

        public int getWidth() {
            if (image == null) {
                throw new IllegalStateException("No image has been acquired");
            }
            return image.getWidth();
        }

        /**
         * Does nothing unless an image is held, so release after a failed acquire does not free
         * the lock a second time.
         */
        public void release() {
            if (image != null) {
                try {
                    image.close();
                    image = null;
                } catch(final IllegalStateException e) {
                }
                lock.release();
            }
        }

    }

    public interface FrameCallback {
        void onFrame(final ImageFrame frame);
    }

    public final CameraPreviewSheet preview;

    public final Activity activity;
    public final CameraManager cameraManager;

    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public ImageReader imageReader;
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    public Surface previewSurface;
    /**
     * Replaced by the camera's SurfaceTexture output sizes; chooseOptimalSize sorts this list in
     * place.
     */
    public List<Size> previewSizes = new ArrayList<>();
    public int hardwareLevel;
    public int sensorOrientation;

    public DismissCallback dismissListener;

    public String cameraId;
    public FrameCallback frameListener;

    /**
     * Set by close before anything is torn down so that image callbacks stop creating frames;
     * cleared again when permission is granted.
     */
    public volatile boolean closing = false;
    /**
     * One permit, shared by every ImageFrame and by close.
     */
    public final Semaphore cameraLock = new Semaphore(1);

    /**
     * The first camera whose LENS_FACING equals lensFacing is used. If none matches, cameraId
     * stays null and previewSizes stays empty.
     */
    public CameraConnection(Activity activity, PreviewDialog fragment, int lensFacing) {
        this.activity = activity;
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager != null) {
            try {
                for (final String id : cameraManager.getCameraIdList()) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    // The first camera with matching facing wins and the loop stops.
                    if (facing == lensFacing) {
                        cameraId = id;
                        StreamConfigurationMap streamConfigurationMap =
                                characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                        if (streamConfigurationMap != null) {
                            previewSizes = Arrays.asList(streamConfigurationMap.getOutputSizes(SurfaceTexture.class));
                        }
                        sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                        hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                        break;
                    }
                }
            } catch(CameraAccessException e) {
                e.printStackTrace();
            }
        }
        // Largest output size with an area of at most 3840x2160; Size(0,0) when no camera matched.
        Size bufferSize = chooseOptimalSize(3840, 2160, previewSizes);
        // Sensors mounted at 90 or 270 degrees get swapped dimensions for the view, e.g. 3840x2160
        // becomes 2160x3840.
        Size previewSize = (sensorOrientation == 90 || sensorOrientation == 270) ? new Size(bufferSize.getHeight(), bufferSize.getWidth()) : bufferSize;
        preview = new CameraPreviewSheet(activity, bufferSize, previewSize);
        // Attaches the sheet through the dialog's pending views.
        fragment.pendingViews.add(preview);
    }

    public void openCamera(final OpenCallback callback) {
        // With no matching camera, only an error dialog is shown, and dismissing it reports
        // through dismissListener.
        if (cameraId == null) {
            AlertDialog dialog = (new AlertDialog.Builder(activity)).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            });
            dialog.setMessage(activity.getString(R.string.iris_no_suitable_camera_is_available_on_this_device));
            dialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    activity.getString(R.string.iris_dismiss),
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            // show is posted to the UI thread, since openCamera may be called from another thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        } else {
            // Dismissing the sheet is forwarded to the same dismissListener.
            preview.setDismissListener(new BottomSheetLayout.DismissListener() {
                @Override
                public void onDismiss() {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            });
            activity.runOnUiThread(new ExpandSheetTask(preview, new BottomSheetLayout.ExpandCallback() {
                @Override
                public void onExpanded() { }
            }));
            PermissionFragment permissionFragment = new PermissionFragment();
            String rationale = activity.getString(R.string.iris_camera_permission_rationale);
            // Runs either directly below or, when permission must be requested, through the
            // permission fragment's listener.
            PermissionFragment.PermissionListener permissionListener = new PermissionFragment.PermissionListener(){
                @Override
                public void onGranted() {
                    final CaptureSessionCreator creator = new CaptureSessionCreator(CameraConnection.this);
                    // Cleared so that frames flow again after an earlier close.
                    closing = false;
                    backgroundThread = new HandlerThread("CameraConnection", Process.THREAD_PRIORITY_BACKGROUND);
                    backgroundThread.start();
                    backgroundHandler = new Handler(backgroundThread.getLooper());
                    try {
                        // Opening is asynchronous: CameraOpenCallback stores the device on the
                        // background thread and then runs creator.
                        cameraManager.openCamera(cameraId, new CameraOpenCallback(CameraConnection.this, creator), backgroundHandler);
                    } catch(CameraAccessException | IllegalArgumentException | SecurityException e) {
                        e.printStackTrace();
                        return;
                    }
                    // creator is run from this path and from the device-open path. It returns
                    // early until cameraDevice and previewSurface are both set, so the two may
                    // finish in either order.
                    SurfaceTexture surfaceTexture = preview.getSurfaceTexture();
                    if (surfaceTexture != null) {
                        previewSurface = new Surface(surfaceTexture);
                        creator.run();
                    } else {
                        preview.setSurfaceTextureListener(
                            new PreviewSurfaceListener(CameraConnection.this, creator)
                        );
                    }
                    // onReady fires once the open has been requested, before the device or the
                    // session exists.
                    if (callback != null) {
                        callback.onReady();
                    }
                }
            };
            // Both fields stay null unless a permission request is needed below.
            permissionFragment.activity = null;
            permissionFragment.permissionListener = null;
            // Before API 23, permissions are granted at install, so onGranted runs directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid())
                        != PackageManager.PERMISSION_GRANTED) {
                    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        Toast.makeText(activity, rationale, Toast.LENGTH_SHORT).show();
                    }
                    permissionFragment.activity = activity;
                    permissionFragment.permission = Manifest.permission.CAMERA;
                    permissionFragment.permissionListener = permissionListener;
                    // The fragment is committed on the UI thread and this method returns; the
                    // listener runs later.
                    activity.runOnUiThread(new CommitFragmentTask(permissionFragment, activity));
                    return;
                }
            }
            permissionListener.onGranted();
        }
    }

    /**
     * Blocks on cameraLock while a frame still holds an image, so it must not be called on a
     * thread holding an acquired ImageFrame.
     */
    public void close(final CloseCallback callback) {
        closing = true;
        if (captureSession != null) {
            try {
                // Failures to stop repeating are ignored so that the session is still closed.
                captureSession.stopRepeating();
            } catch(CameraAccessException | IllegalStateException e) {
            }
            captureSession.close();
            captureSession = null;
        }
        // Waits for any frame still holding an image before the reader is closed.
        cameraLock.acquireUninterruptibly();
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        cameraLock.release();
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (backgroundThread != null) {
            // quitSafely lets messages already queued on the thread run before it stops.
            backgroundThread.quitSafely();
            backgroundThread = null;
        }
        if (backgroundHandler != null) {
            backgroundHandler = null;
        }

        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        // callback is passed on through the sheet's collapse callback.
        activity.runOnUiThread(new CollapseSheetTask(preview, new BottomSheetLayout.CollapseCallback() {
            @Override
            public void onCollapsed() {
                if (callback != null) {
                    callback.onClosed();
                }
            }
        }));
    }

    /**
     * Sorts choices in place by area, largest first, and returns the first whose area fits within
     * maxWidth x maxHeight; aspect ratio and single sides are not compared. Example: from
     * 4032x3024, 3840x2160 and 1920x1080, a 3840x2160 limit returns 3840x2160 and a 1920x1080
     * limit returns 1920x1080. An empty list, or one where nothing fits, gives Size(0,0).
     */
    public final Size chooseOptimalSize(final int maxWidth, final int maxHeight, final List<Size> choices) {
        Collections.sort(choices, new Comparator<Size>() {
            @Override
            public int compare(final Size s1, final Size s2) {
                // Areas are multiplied as long to avoid int overflow, and negating the sign sorts
                // the list in descending order.
                return ((int) Math.signum(((long) s1.getWidth()) * s1.getHeight() - ((long) s2.getWidth()) * s2.getHeight())) * -1;
            }
        });

        for(final Size size: choices) {
            if (((long) size.getWidth()) * size.getHeight() <= ((long) maxWidth) * maxHeight) {
                return size;
            }
        }

        return new Size(0,0);
    }

}
