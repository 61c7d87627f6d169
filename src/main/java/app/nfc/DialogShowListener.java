/*
 * Forwards the dialog's show event to its showCallback, reading the field at show time so a
 * callback set later is still used.
 */
package app.nfc;

import android.content.DialogInterface;

public class DialogShowListener implements DialogInterface.OnShowListener {

    public final PreviewDialog dialog;

    public DialogShowListener(final PreviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        if (dialog.showCallback != null) {
            dialog.showCallback.onShow();
        }
    }

}
