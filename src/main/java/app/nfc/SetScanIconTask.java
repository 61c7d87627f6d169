/*
 * Swaps the scan dialog's icon on the UI thread and starts its animation. The work is skipped when
 * the same resource is already shown.
 */
package app.nfc;

import android.graphics.drawable.AnimatedVectorDrawable;

public class SetScanIconTask implements Runnable {

  public final ScanDialog dialog;
  public final int iconRes;

  public SetScanIconTask(ScanDialog dialog, int iconRes) {
    this.dialog = dialog;
    this.iconRes = iconRes;
  }

  @Override
  public void run() {
    if (iconRes != dialog.currentImageRes) {
      dialog.currentImageRes = iconRes;
      dialog.iconView.setImageResource(iconRes);
      // The cast requires every icon passed here to be an AnimatedVectorDrawable.
      AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) dialog.iconView.getDrawable();
      drawable.start();
    }
  }
}
