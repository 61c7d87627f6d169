/*
 * Runs one passport or ID read at a time through the native Iris library over an NFC overlay.
 * start takes the session semaphore and wires a ReadTask into the overlay's ready callback. It
 * installs preview resume, pause and dismiss handlers and posts an INITIATED event when the token
 * has a session id. Last, it resets the native state with passwords and a seed and starts NFC. The
 * dismiss handler and the end-of-read stop callbacks release the semaphore. The native methods
 * keep the reading state between calls.
 */
package iris;

import android.app.Activity;

import android.view.View;

import app.nfc.NfcReaderController;
import app.nfc.PreviewDialog;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import seismic.rarity.R;

public class NFC {
    /**
     * A single permit, so at most one read session holds it at a time.
     */
    public final Semaphore sessionLock = new Semaphore(1);
    public final Activity context;
    public final PreviewDialog reader;
    public final NfcReaderController overlay;
    public final String applicationIdentifier, installIdentifier;

    public void start(final Token token, final String[] passwords, final ResultCallback callback) {
        try {
            // A second start waits up to ten seconds for the running session to end. On timeout it
            // throws without calling the callback. An interrupt instead reports onFailure and
            // returns, with no permit taken and so nothing to release.
            if (!sessionLock.tryAcquire(10, TimeUnit.SECONDS))
                throw new RuntimeException("tryAcquire timed out");
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.onFailure();
            return;
        }
        // A one-element array lets ReadTask and ResponseHandler share the highest progress seen so
        // far, starting at 0.
        final double[] progress = new double[1];
        final Runnable readTask = new ReadTask(this, token, callback, progress);
        // The overlay's ready callback receives the task that sends the next native command to the
        // card.
        overlay.readyCallback = new NfcReadyHandler(this, readTask);
        // On each preview resume, the native state is cleared and re-seeded exactly as at the end
        // of start, so reading begins again from scratch.
        reader.resumeCallback = new PreviewDialog.ResumeCallback() {
            @Override
            public void onResume() {

                _clear();

                _set_passwords(passwords);
                // The token's seed is used when present; otherwise native code generates one.
                if (token.seed != null)
                    _set_seed(token.seed);
                else
                    _set_seed(_generate_seed());

                overlay.setScanIcon(R.drawable.iris_ic_scan);
                overlay.setCancelVisibility(View.VISIBLE);
                overlay.setStatusText(context.getString(R.string.iris_hold_your_passport_or_id_against_your_device_to_begin_reading));

                overlay.startNfc(null);

            }
        };
        // Pausing stops reading with no stop callback, so the semaphore stays held and the session
        // can continue on resume.
        reader.pauseCallback = new PreviewDialog.PauseCallback() {
            @Override
            public void onPause() {
                overlay.stopReading(null);
            }
        };
        // Dismissal aborts the session. It posts ABORTED when there is a session id; once the
        // reader stops, it clears the preview callbacks, releases the semaphore and reports
        // failure.
        overlay.dismissListener = new NfcDismissHandler() {
            @Override
            public void onDismissed() {
                if (token.sessionId != null) {
                    HTTP.post(token.host, "/api/nfc.event", new JSONObject() {
                        {
                            try {
                                put("merchant_id", token.merchantId);
                                put("session_id", token.sessionId);
                                put("state", "ABORTED");
                                put("application_identifier", applicationIdentifier);
                                put("install_identifier", installIdentifier);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
                overlay.stopReading(new NfcReaderController.ReaderStopCallback() {
                    @Override
                    public void onStopped() {
                        reader.resumeCallback = null;
                        reader.pauseCallback = null;
                        sessionLock.release();
                        callback.onFailure();
                    }
                });
            }
        };
        // Only tokens with a session id report INITIATED; other tokens post nothing at start.
        if (token.sessionId != null) {
            HTTP.post(token.host, "/api/nfc.event", new JSONObject() {
                {
                    try {
                        put("merchant_id", token.merchantId);
                        put("session_id", token.sessionId);
                        put("state", "INITIATED");
                        put("application_identifier", applicationIdentifier);
                        put("install_identifier", installIdentifier);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
        // The same reset as on resume: clear the native state, then set passwords and seed before
        // NFC starts.
        _clear();
        _set_passwords(passwords);
        if (token.seed != null)
            _set_seed(token.seed);
        else
            _set_seed(_generate_seed());
        overlay.setScanIcon(R.drawable.iris_ic_scan);
        overlay.setCancelVisibility(View.VISIBLE);
        overlay.setStatusText(context.getString(R.string.iris_hold_your_passport_or_id_against_your_device_to_begin_reading));
        overlay.startNfc(null);
    }

    public NFC(Activity context, PreviewDialog reader, String applicationIdentifier, String installIdentifier) {
        this.context = context;
        this.reader = reader;
        // Each NFC instance builds and owns its own reader controller over the given dialog.
        this.overlay = new NfcReaderController(context, reader);
        this.applicationIdentifier = applicationIdentifier;
        this.installIdentifier = installIdentifier;
    }

    /**
     * onResult hands over the decoded fields; onFailure covers aborts, interrupts and failed reads
     * alike.
     */
    public interface ResultCallback {
        void onResult(String given_names, String surname, String nationality, String document_number, String document_type, String expiry_date, String issuing_country, String issuer, byte[] portrait);

        void onFailure();
    }

    public final native long _generate_seed();

    public final native void _set_seed(long nfc_seed);

    public final native void _set_passwords(String[] passwords);

    public final native void _clear();

    /**
     * Feeds a card response into the native state; the no-argument _run returns the next command
     * to send.
     */
    public final native void _run(byte[] input);

    public final native byte[] _run();

    /**
     * A fraction that ResponseHandler multiplies by 100 for display.
     */
    public final native float _progress();

    /**
     * ResponseHandler reads 2 as completed, 1 as failed and any other value as still reading.
     */
    public final native int _state();

    public final native int _error();

    public final native String _message();

    public final native String _given_names();

    public final native String _surname();

    public final native String _nationality();

    public final native String _sex();

    public final native String _date_of_birth();

    public final native String _personal_number();

    public final native String _issuing_country();

    public final native String _document_number();

    public final native String _expiry_date();

    public final native String _document_type();

    public final native String _issuer();

    public final native boolean _passive_authentication();

    public final native boolean _active_authentication();

    public final native String _portrait();

    public final native String _authority_key_identifier();

    public final native String _version();

    /**
     * Called after the tag is lost, so reading can continue when the document is held against the
     * device again.
     */
    public final native void _retry();

    static {
        // Loaded in the static initializer so the natives are bound before any instance exists;
        // repeated loads of the same library by other classes are ignored.
        System.loadLibrary("Iris");
    }

}
