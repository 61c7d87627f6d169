/*
 * Runs 1.5 seconds after a successful read, so the success status stays visible, then stops the
 * reader and continues in SuccessCallback.
 */
package iris;

public class DelayedSuccess implements Runnable {
    public final ResponseHandler responseHandler;

    public DelayedSuccess(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void run() {
        responseHandler.readTask.nfc.overlay.stopReading(new SuccessCallback(this));
    }
}
