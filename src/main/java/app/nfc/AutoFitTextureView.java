/*
 * Shows a camera preview in a TextureView and keeps it scaled and rotated to fit the view. The
 * surface listener records the view bounds in viewRect, sets the texture's buffer size and calls
 * updateTransform. updateTransform maps viewRect onto the preview-sized bufferRect, rescales,
 * counter-rotates and applies the shared transform matrix. listener is told once when the texture
 * first becomes available, and displayRotation is checked on every frame so that a rotation change
 * rebuilds the transform.
 */
package app.nfc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

@SuppressLint("ViewConstructor")
public class AutoFitTextureView extends TextureView {

    /**
     * Gives bufferRect its size and feeds the per-side scale ratios in updateTransform.
     */
    public final Size previewSize;
    /**
     * Passed to setDefaultBufferSize, so it sets the resolution of frames written into the
     * texture.
     */
    public final Size bufferSize;

    public final Matrix transform = new Matrix();
    public final WindowManager windowManager;

    public final RectF viewRect = new RectF(0f, 0f, 0f, 0f);
    public final RectF bufferRect = new RectF(0f, 0f, 0f, 0f);

    public PreviewListener listener;

    /**
     * Last display rotation seen; compared on each frame update so the transform is rebuilt only
     * when it changes.
     */
    public int displayRotation;

    public AutoFitTextureView(final Context context, final Size bufferSize, final Size previewSize) {
        super(context);
        this.bufferSize = bufferSize;
        this.previewSize = previewSize;
        bufferRect.set(0, 0, previewSize.getWidth(), previewSize.getHeight());
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height) {
                viewRect.set(0f, 0f, width, height);
                updateTransform(AutoFitTextureView.this);
                // Set before the listener runs, so a Surface made from this texture in onAvailable
                // gets this buffer size.
                surfaceTexture.setDefaultBufferSize(bufferSize.getWidth(), bufferSize.getHeight());
                if (listener != null) {
                    listener.onAvailable(surfaceTexture);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width, final int height) {
                viewRect.set(0f, 0f, width, height);
                updateTransform(AutoFitTextureView.this);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture) {
                if (windowManager != null) {
                    int rotation = windowManager.getDefaultDisplay().getRotation();
                    // Re-applied on every frame along with the rotation check; both are skipped
                    // when no WindowManager was found.
                    surfaceTexture.setDefaultBufferSize(bufferSize.getWidth(), bufferSize.getHeight());
                    if (rotation != displayRotation) {
                        displayRotation = rotation;
                        updateTransform(AutoFitTextureView.this);
                    }
                }
            }
        });
    }

    public static void updateTransform(final AutoFitTextureView textureView) {
        final float centerX = textureView.viewRect.centerX();
        final float centerY = textureView.viewRect.centerY();
        // Moves bufferRect so its center matches viewRect's; offsetting by the difference of the
        // centers re-centers it on each call instead of adding up.
        textureView.bufferRect.offset(
                centerX - textureView.bufferRect.centerX(),
                centerY - textureView.bufferRect.centerY()
        );
        final float previewLongSide = Math.max(textureView.previewSize.getWidth(), textureView.previewSize.getHeight());
        final float previewShortSide = Math.min(textureView.previewSize.getWidth(), textureView.previewSize.getHeight());
        final float viewLongSide = Math.max(textureView.viewRect.width(), textureView.viewRect.height());
        final float viewShortSide = Math.min(textureView.viewRect.width(), textureView.viewRect.height());
        // For each side, the smaller length is divided by the larger, and the larger of the two
        // ratios is kept. Example: a 720x1280 view with a 1080x1920 preview gives 1280/1920 and
        // 720/1080, both 0.667, so scale is 0.667; a 1080x1920 view gives 1.
        final float scale = Math.max(
                (previewLongSide < viewLongSide ? previewLongSide : viewLongSide) / (previewLongSide > viewLongSide ? previewLongSide : viewLongSide),
                (previewShortSide < viewShortSide ? previewShortSide : viewShortSide) / (previewShortSide > viewShortSide ? previewShortSide : viewShortSide)
        );
        textureView.displayRotation = textureView.windowManager.getDefaultDisplay().getRotation();
        // FILL maps viewRect onto bufferRect, and then the scale and the rotation are applied
        // about the view center, in that order.
        textureView.transform.setRectToRect(textureView.viewRect, textureView.bufferRect, Matrix.ScaleToFit.FILL);
        textureView.transform.postScale(scale, scale, centerX, centerY);
        // Rotates opposite to the display: ROTATION_90 gives 270 degrees, ROTATION_180 gives 180,
        // ROTATION_270 gives 90, and anything else gives 0.
        textureView.transform.postRotate(
                textureView.displayRotation == Surface.ROTATION_90 ?
                        270 :
                        textureView.displayRotation == Surface.ROTATION_180 ? 180 : textureView.displayRotation == Surface.ROTATION_270 ? 90 : 0,
                centerX,
                centerY
        );
        textureView.setTransform(textureView.transform);
    }

    /**
     * Called once from onSurfaceTextureAvailable, after the default buffer size is set.
     */
    public interface PreviewListener {
        void onAvailable(final SurfaceTexture texture);
    }

}
