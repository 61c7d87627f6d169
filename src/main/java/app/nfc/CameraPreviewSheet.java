/*
 * Builds a bottom sheet that shows a full-size camera preview on a black background, with a white,
 * centred message line drawn over its lower part. The constructor stacks the preview and a
 * foreground RelativeLayout in the sheet's content view. Callers then register a PreviewListener,
 * which receives the preview view's onAvailable, and can read the SurfaceTexture or post messages.
 * setAlertMessage hops to the UI thread through the host activity, so it can be called from any
 * thread.
 */
package app.nfc;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class CameraPreviewSheet extends BottomSheetLayout {

  /**
   * Fills the whole content view and is added first, so the message overlay draws above it.
   */
  public final AutoFitTextureView previewView;

  public final TextView messageView;

  /**
   * Kept so setAlertMessage can post its text change to this activity's UI thread.
   */
  public final android.app.Activity host;

  public CameraPreviewSheet(
      android.app.Activity context, Size size, Size previewSize) {
    super(context);
    host = context;
    ViewGroup content = getContentView();
    content.setBackgroundColor(0xFF000000);
    previewView = new AutoFitTextureView(context, size, previewSize);
    previewView.setLayoutParams(new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    content.addView(previewView);
    RelativeLayout foregroundView = new RelativeLayout(context);
    foregroundView.setLayoutParams(new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    // Bottom vertical gravity pins the message view to the lower edge of the overlay.
    foregroundView.setVerticalGravity(Gravity.BOTTOM);
    content.addView(foregroundView);
    messageView = new TextView(context);
    messageView.setTextColor(0xFFFFFFFF);
    messageView.setGravity(Gravity.CENTER);
    RelativeLayout.LayoutParams messages = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // Side margins of 16 dp and a 72 dp bottom margin keep the text clear of the sheet's edges.
    messages.setMargins(
        DisplayUtils.dpToPx(16),
        0,
        DisplayUtils.dpToPx(16),
        DisplayUtils.dpToPx(72));
    messageView.setLayoutParams(messages);
    foregroundView.addView(messageView);
  }

  public void setSurfaceTextureListener(CameraPreviewSheet.PreviewListener callback) {
    // Replaces any earlier listener, so only the last callback set is notified.
    previewView.listener = new AutoFitTextureView.PreviewListener() {
      @Override
      public void onAvailable(SurfaceTexture texture) {
        callback.onAvailable(texture);
      }
    };
  }

  public SurfaceTexture getSurfaceTexture() {
    // Null until the preview reports its texture as available, so a caller polling before the
    // listener fires must handle null.
    return previewView.isAvailable() ? previewView.getSurfaceTexture() : null;
  }

  public void setAlertMessage(String text) {
    host.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        messageView.setText(text);
      }
    });
  }

  public interface PreviewListener {
    void onAvailable(SurfaceTexture texture);
  }
}
