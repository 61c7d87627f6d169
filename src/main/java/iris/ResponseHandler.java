/*
 * Advances the native reading state with each card response and picks the next step from the
 * resulting state. State 2 shows success, posts a COMPLETED event and schedules DelayedSuccess
 * after 1.5 seconds. State 1 shows the error code, posts a FAILED event and schedules
 * DelayedFailureReset after 3 seconds. Any other state updates progress and calls ReadTask.run. So
 * run and onResponse alternate on one thread until the state becomes 1 or 2, the tag stops
 * answering or the overlay stops.
 */
package iris;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import seismic.rarity.R;

public class ResponseHandler {
    public final ReadTask readTask;

    public ResponseHandler(ReadTask readTask) {
        this.readTask = readTask;
    }

    public void onResponse(byte[] response) {
        readTask.nfc._run(response);
        switch (readTask.nfc._state()) {
            case 2:
                readTask.nfc.overlay.setScanIcon(R.drawable.iris_ic_success);
                readTask.nfc.overlay.setCancelVisibility(View.INVISIBLE);
                readTask.nfc.overlay.setStatusText(readTask.nfc.context.getString(R.string.iris_success));
                // Events go to the token's host when it has a session id, otherwise to the fixed
                // events host.
                if (readTask.token.sessionId != null) {
                    HTTP.post(readTask.token.host, "/api/nfc.event", new CompletedTokenEvent(this));
                } else {
                    HTTP.post("https://events.example", "/api/nfc.event", new CompletedEvent(this));
                }
                new Handler(Looper.getMainLooper()).postDelayed(new DelayedSuccess(this), 1500);
                break;
            case 1:
                readTask.nfc.overlay.setScanIcon(R.drawable.iris_ic_success);
                readTask.nfc.overlay.setCancelVisibility(View.INVISIBLE);
                // The native error code is formatted into the failure message shown to the user.
                readTask.nfc.overlay.setStatusText(String.format(readTask.nfc.context.getString(R.string.iris_reading_failed_x_please_try_again), readTask.nfc._error()));
                if (readTask.token.sessionId != null) {
                    HTTP.post(readTask.token.host, "/api/nfc.event", new FailedTokenEvent(this));
                } else {
                    HTTP.post("https://events.example", "/api/nfc.event", new FailedEvent(this));
                }
                new Handler(Looper.getMainLooper()).postDelayed(new DelayedFailureReset(this), 3000);
                break;
            default:
                // Still reading: report progress and send the next command
                if (readTask.nfc._progress() > readTask.progress[0]) {
                    readTask.progress[0] = readTask.nfc._progress();
                    readTask.nfc.overlay.setStatusText(String.format(readTask.nfc.context.getString(R.string.iris_reading_0f), readTask.progress[0] * 100));
                }
                readTask.run();
        }
    }
}
