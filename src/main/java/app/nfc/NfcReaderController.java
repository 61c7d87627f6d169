/*
 * Controls one NFC read session for an activity. If the device has no NFC adapter, or NFC is
 * switched off, startNfc shows an alert; otherwise it turns on reader mode for NFC-A/B tags and
 * expands the scan sheet. Tag discovery goes to NfcTagListener, which stores the connected IsoDep
 * here and checks the shared stopped flag. stopReading sets that flag, leaves reader mode, closes
 * the IsoDep and collapses the sheet before calling back. The setters for text, icon and
 * cancel-button visibility post tasks to the UI thread, so they can be called from the reader
 * thread.
 */
package app.nfc;

import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import iris.NfcDismissHandler;

import java.io.IOException;
import java.util.Objects;

import seismic.rarity.R;

public class NfcReaderController {

  /**
   * Set by the caller; it must be an NfcDismissHandler, because every dismiss path below casts it
   * to that type.
   */
  public DialogListener dismissListener;
  public final android.app.Activity activity;
  public final NfcAdapter nfcAdapter;
  public final ScanDialog dialogView;
  /**
   * Volatile because it is written by startNfc and stopReading and read from the NFC reader
   * callback thread.
   */
  public volatile boolean stopped = false;
  /**
   * Connection of the most recently discovered tag, written by NfcTagListener and closed by
   * stopReading.
   */
  public IsoDep isoDep;
  /**
   * Read by NfcTagListener after a successful connect; it must be an NfcReadyHandler, which that
   * listener casts it to.
   */
  public ReadyCallback readyCallback;

  public NfcReaderController(android.app.Activity activity, PreviewDialog parentPreviewDialog) {
    this.activity = activity;
    // Null when the device has no NFC hardware, which selects the first branch of startNfc.
    this.nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
    this.dialogView = new ScanDialog(activity);
    parentPreviewDialog.pendingViews.add(dialogView);
  }

  public void setScanIcon(int imageRes) {
    dialogView.activity.runOnUiThread(new SetScanIconTask(dialogView, imageRes));
  }

  public void setStatusText(String text) {
    dialogView.activity.runOnUiThread(new SetStatusTextTask(dialogView, text));
  }

  public void setCancelVisibility(int visibility) {
    dialogView.activity.runOnUiThread(new SetButtonVisibilityTask(dialogView, visibility));
  }

  public void startNfc(SetupCallback callback) {
    // No adapter: show a dismiss-only alert whose dismissal is forwarded to dismissListener.
    if (nfcAdapter == null) {
      final android.app.AlertDialog alert = new android.app.AlertDialog.Builder(activity).create();
      alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
          if (dismissListener != null) {
            ((NfcDismissHandler) dismissListener).onDismissed();
          }
        }
      });
      alert.setMessage(activity.getString(R.string.iris_nfc_is_not_available_on_this_device));
      alert.setButton(DialogInterface.BUTTON_POSITIVE,
          activity.getString(R.string.iris_dismiss),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              alert.dismiss();
            }
          });
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          alert.show();
        }
      });
    } else if (nfcAdapter.isEnabled()) {
      // Reset so that a session restarted after stopReading accepts tags again.
      stopped = false;
      if (nfcAdapter != null) {
        final Bundle options = new Bundle();
        // The delay is in milliseconds, so the system checks every 10 seconds that the tag is
        // still present.
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 10000);
        nfcAdapter.enableReaderMode(activity,
            new NfcTagListener(this),
            // NFC-A and NFC-B tags, without the NDEF check
            NfcAdapter.FLAG_READER_NFC_A
                | NfcAdapter.FLAG_READER_NFC_B
                | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
            options);
      }
      // Cancel-button taps collapse the sheet and then reach this listener, which forwards to
      // dismissListener.
      dialogView.setDismissListener(new BottomSheetLayout.DismissListener() {
        @Override
        public void onDismiss() {
          if (dismissListener != null) {
            ((NfcDismissHandler) dismissListener).onDismissed();
          }
        }
      });
      Objects.requireNonNull(dialogView);
      // callback.onReady runs only after the sheet reports that it has expanded; a null callback
      // is allowed.
      activity.runOnUiThread(new ExpandSheetTask(dialogView, new BottomSheetLayout.ExpandCallback() {
        @Override
        public void onExpanded() {
          if (callback != null) {
            callback.onReady();
          }
        }
      }));
    } else {
      // Hardware is present but NFC is off: the alert adds a neutral button that opens the system
      // NFC settings screen.
      final android.app.AlertDialog alert = new android.app.AlertDialog.Builder(activity).create();
      alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
          if (dismissListener != null) {
            ((NfcDismissHandler) dismissListener).onDismissed();
          }
        }
      });
      alert.setMessage(activity.getString(R.string.iris_nfc_is_not_enabled_on_this_device));
      alert.setButton(DialogInterface.BUTTON_POSITIVE,
          activity.getString(R.string.iris_dismiss),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              alert.dismiss();
            }
          });
      alert.setButton(DialogInterface.BUTTON_NEUTRAL,
          activity.getString(R.string.iris_open_nfc_settings),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              activity.startActivity(new Intent("android.settings.NFC_SETTINGS"));
            }
          });
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          alert.show();
        }
      });
    }
  }

  public void stopReading(final ReaderStopCallback callback) {
    // Set first so that a tag callback already in flight returns early instead of using the IsoDep
    // closed below.
    stopped = true;
    if (nfcAdapter != null) {
      try {
        // Both exception types are ignored, so the IsoDep is still closed and the sheet still
        // collapses.
        nfcAdapter.disableReaderMode(activity);
      } catch (IllegalStateException e) {
      } catch (UnsupportedOperationException e) {
      }
    }
    if (isoDep != null) {
      try {
        isoDep.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    Objects.requireNonNull(dialogView);
    // callback.onStopped runs only after the sheet has collapsed; it may be null.
    activity.runOnUiThread(new CollapseSheetTask(dialogView,
        new BottomSheetLayout.CollapseCallback() {
          @Override
          public void onCollapsed() {
            if (callback != null) {
              callback.onStopped();
            }
          }
        }));
  }

  public interface SetupCallback {
    void onReady();
  }

  public interface ReaderStopCallback {
    void onStopped();
  }

  public interface DialogListener {
  }

  /**
   * Neither this nor DialogListener declares methods; the fields holding them are cast to concrete
   * handler types where they are used.
   */
  public interface ReadyCallback {
  }
}
