/*
 * Runs once the scan sheet has finished collapsing and forwards that to the cancel listener's
 * dismiss listener.
 */
package app.nfc;

public class CancelDismissCallback implements BottomSheetLayout.CollapseCallback {

  public final CancelClickListener parent;

  public CancelDismissCallback(CancelClickListener parent) {
    this.parent = parent;
  }

  @Override
  public void onCollapsed() {
    parent.dismissListener.onDismiss();
  }
}
