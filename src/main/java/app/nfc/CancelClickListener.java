/*
 * Handles a tap on the scan dialog's cancel button. It collapses the sheet on the UI thread and,
 * once the sheet has collapsed, calls the dismiss listener it was built with through
 * CancelDismissCallback.
 */
package app.nfc;

import android.view.View;

import java.util.Objects;

public class CancelClickListener implements View.OnClickListener {

  public final ScanDialog dialog;
  public final BottomSheetLayout.DismissListener dismissListener;

  public CancelClickListener(ScanDialog dialog, BottomSheetLayout.DismissListener listener) {
    this.dialog = dialog;
    this.dismissListener = listener;
  }

  @Override
  public void onClick(View v) {
    Objects.requireNonNull(dialog);
    dialog.activity.runOnUiThread(
        new CollapseSheetTask(dialog, new CancelDismissCallback(this)));
  }
}
