/*
 * After a failed read, the main looper runs this three seconds later; it stops the reader and
 * hands cleanup to FailureResetCallback.
 */
package iris;

public class DelayedFailureReset implements Runnable {
    public final ResponseHandler responseHandler;

    public DelayedFailureReset(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void run() {
        responseHandler.readTask.nfc.overlay.stopReading(new FailureResetCallback(this));
    }
}
