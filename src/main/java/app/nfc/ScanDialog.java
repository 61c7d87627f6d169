/*
 * Builds the bottom sheet shown while waiting for a card: a modal panel at the bottom holding a
 * 128 dp scan icon, a two-line status text and a cancel button. The sheet is made non-dismissible,
 * and setDismissListener wires the cancel button to CancelClickListener, which collapses the sheet
 * before calling the listener. currentImageRes and currentText record what is shown, so
 * SetScanIconTask and SetStatusTextTask can skip repeated updates.
 */
package app.nfc;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import seismic.rarity.R;

@SuppressLint("ViewConstructor")
public class ScanDialog extends BottomSheetLayout {

  public final TextView messageView;
  public final Button cancelButton;

  public final ImageView iconView;
  public final android.app.Activity activity;

  /**
   * Resource id 0 is never valid, so the first icon change always applies; the icon set in the
   * constructor is not recorded here.
   */
  public int currentImageRes = 0;
  /**
   * null never equals a String, so the first status text always applies.
   */
  public String currentText = null;

  public ScanDialog(android.app.Activity activity) {
    super(activity);
    this.activity = activity;
    ViewGroup contentView = getContentView();
    setDismissible(false);
    LinearLayout footerView = new LinearLayout(activity);
    footerView.setGravity(Gravity.BOTTOM);
    // A 64 dp bottom padding lifts the panel above the bottom of the sheet.
    footerView.setPadding(
        DisplayUtils.dpToPx(16),
        DisplayUtils.dpToPx(16),
        DisplayUtils.dpToPx(16),
        DisplayUtils.dpToPx(64));
    contentView.addView(footerView);
    LinearLayout dialogView = new LinearLayout(activity);
    dialogView.setBackground(activity.getDrawable(R.drawable.iris_modal));
    dialogView.setGravity(Gravity.CENTER);
    dialogView.setOrientation(LinearLayout.VERTICAL);
    dialogView.setPadding(
        DisplayUtils.dpToPx(16),
        DisplayUtils.dpToPx(48),
        DisplayUtils.dpToPx(16),
        DisplayUtils.dpToPx(48));
    dialogView.setLayoutParams(
        new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
    footerView.addView(dialogView);
    iconView = new ImageView(activity);
    iconView.setImageResource(R.drawable.iris_ic_scan);
    iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    iconView.setLayoutParams(
        new ViewGroup.LayoutParams(
            DisplayUtils.dpToPx(128),
            DisplayUtils.dpToPx(128)));
    dialogView.addView(iconView);
    messageView = new TextView(activity);
    messageView.setTextColor(0xFF000000);
    messageView.setGravity(Gravity.CENTER);
    // A fixed two lines keeps the panel height steady as the status text changes length.
    messageView.setLines(2);
    messageView.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    messageView.setPadding(
        0,
        DisplayUtils.dpToPx(16),
        0,
        DisplayUtils.dpToPx(32));
    dialogView.addView(messageView);
    cancelButton = new Button(activity);
    cancelButton.setBackground(activity.getDrawable(R.drawable.iris_secondary_button));
    cancelButton.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    cancelButton.setMinWidth(DisplayUtils.dpToPx(256));
    cancelButton.setTextColor(0xFF000000);
    // Removing the state list animator drops the button's default press elevation change.
    cancelButton.setStateListAnimator(null);
    cancelButton.setText(R.string.iris_cancel);
    dialogView.addView(cancelButton);
  }

  @Override
  public void setDismissListener(DismissListener listener) {
    // Does not call the base method: the listener is reached only through a cancel-button tap.
    cancelButton.setOnClickListener(
        new CancelClickListener(this, listener));
  }
}
