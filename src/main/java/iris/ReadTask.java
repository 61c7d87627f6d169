/*
 * Performs one exchange with the document. It asks the native reader for the next command, sends
 * it over the overlay's IsoDep connection and passes the reply to a fresh ResponseHandler, which
 * calls run again until reading ends. A lost tag asks native code to retry and waits for the
 * document. Any other I/O error posts a failure event, shows the failure and schedules
 * NfcReleaseTask after three seconds.
 */
package iris;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.nfc.NfcReaderController;
import app.nfc.NfcFailureJson;
import app.nfc.NfcReleaseTask;
import app.nfc.NfcSessionFailureJson;

import java.io.IOException;

import seismic.rarity.R;

public class ReadTask implements Runnable {
    public final NFC nfc;
    public final Token token;
    public final NFC.ResultCallback callback;
    /**
     * The shared progress array created in NFC.start.
     */
    public final double[] progress;

    public ReadTask(NFC nfc, Token token, NFC.ResultCallback callback, double[] progress) {
        this.nfc = nfc;
        this.token = token;
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public void run() {
        final byte[] command = nfc._run();
        NfcReaderController overlay = nfc.overlay;
        ResponseHandler responseHandler = new ResponseHandler(ReadTask.this);
        IsoDep isoDep = overlay.isoDep;
        // With no tag present or a dropped connection, run returns without sending anything.
        if (isoDep != null && isoDep.isConnected()) {
            byte[] response;
            try {
                response = overlay.isoDep.transceive(command);
            } catch (IOException e) {
                // An I/O error after the overlay has stopped is expected, so no failure is
                // reported.
                if (overlay.stopped)
                    return;
                e.printStackTrace();
                if (e instanceof TagLostException) {
                    // The document was moved away: resume once it is held against the device again
                    nfc._retry();
                    nfc.overlay.setStatusText(nfc.context.getString(R.string.iris_hold_your_passport_or_id_against_your_device_to_begin_reading));
                    return;
                }
                // Tokens with a session id report to their own host; others report to the fixed
                // events host.
                if (token.sessionId != null) {
                    HTTP.post(token.host, "/api/nfc.event", new NfcSessionFailureJson(responseHandler));
                } else {
                    HTTP.post("https://events.example", "/api/nfc.event", new NfcFailureJson(responseHandler));
                }
                nfc.overlay.setScanIcon(R.drawable.iris_ic_success);
                nfc.overlay.setCancelVisibility(View.INVISIBLE);
                nfc.overlay.setStatusText(nfc.context.getString(R.string.iris_reading_failed_please_try_again));
                // The three-second delay keeps the failure message on screen before the session is
                // released.
                new Handler(Looper.getMainLooper()).postDelayed(new NfcReleaseTask(responseHandler), 3000);
                return;
            }
            // A reply that arrives after the overlay stopped is dropped, so no further command
            // follows.
            if (!overlay.stopped)
                responseHandler.onResponse(response);
        }
    }

}
