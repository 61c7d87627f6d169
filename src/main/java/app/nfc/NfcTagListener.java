/*
 * Receives each tag the system reports in reader mode. Unless the controller has been stopped, it
 * connects over ISO-DEP with a 20 second timeout and hands off to the controller's ready handler.
 * The stopped flag is checked both before and after the blocking connect, since stopReading may
 * run in between. Tags without IsoDep support leave isoDep null and are ignored, and an
 * IOException is only printed.
 */
package app.nfc;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import iris.NFC;
import iris.NfcReadyHandler;

import java.io.IOException;

import seismic.rarity.R;

public class NfcTagListener implements NfcAdapter.ReaderCallback {

  public final NfcReaderController controller;

  public NfcTagListener(NfcReaderController controller) {
    this.controller = controller;
  }

  @Override
  public void onTagDiscovered(Tag tag) {
    if (controller.stopped) {
      return;
    }
    controller.isoDep = IsoDep.get(tag);
    if (controller.isoDep != null) {
      // The timeout is in milliseconds: 20000 lets each exchange with the card wait up to 20
      // seconds.
      controller.isoDep.setTimeout(20000);
    }

    // Connect to the card
    if (controller.isoDep != null) {
      try {
        controller.isoDep.connect();
        if (controller.stopped) {
          return;
        }
        NfcReaderController.ReadyCallback readyCallback = controller.readyCallback;
        if (readyCallback != null) {
          NfcReadyHandler handler = (NfcReadyHandler) readyCallback;
          NFC nfc = handler.owner;
          // setStatusText posts to the UI thread, so calling it from this reader thread is
          // allowed.
          nfc.overlay.setStatusText(nfc.context.getString(R.string.iris_connected));
          handler.connectedTask.run();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
