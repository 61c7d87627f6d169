/*
 * Handles the scanning camera view being dismissed. When tokens[0] holds a token with a session
 * id, it posts an ABORTED event to the token's host. It then stops the queue and closes the
 * overlay; once closed, it clears the reader's pause and resume hooks, releases ocr.lock and
 * installs a CompletionCallback as the camera session's next dismiss callback.
 */
package app.nfc;

import iris.HTTP;
import iris.IrisResultHandler;
import iris.QRCodeAndOCR;
import iris.Queue;
import iris.Token;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrDismissListener implements CameraConnection.DismissCallback {
    public final QRCodeAndOCR ocr;
    public final Token[] tokens;
    public final QRCodeAndOCR.ResultListener resultCallback;
    
    public OcrDismissListener(
        QRCodeAndOCR ocr, 
        Token[] tokens, 
        QRCodeAndOCR.ResultListener resultCallback) {
        this.ocr = ocr;
        this.tokens = tokens;
        this.resultCallback = resultCallback;
    }
     
    @Override
    public void onDismiss() {
        if (tokens[0] != null) {
            if (tokens[0].sessionId != null) {
                // A JSONException while filling the event is rethrown unchecked rather than
                // sending a partial body.
                HTTP.post(tokens[0].host, "/api/ocr.event", new JSONObject() {{
                    try {
                        put("merchant_id", tokens[0].merchantId);
                        put("session_id", tokens[0].sessionId);
                        put("state", "ABORTED");
                        put("application_identifier", ocr.applicationIdentifier);
                        put("install_identifier", ocr.installIdentifier);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }});
            }
        }
        Queue._stop();
        ocr.overlay.close(new CameraConnection.CloseCallback() {
            @Override
            public void onClosed() {
                ocr.reader.resumeCallback = null;
                ocr.reader.pauseCallback = null;
                ocr.lock.release();
                // resultCallback must be an IrisResultHandler, or this cast throws inside the
                // close callback after the lock is already released.
                IrisResultHandler handler = (IrisResultHandler) resultCallback;
                handler.starter.iris.cameraSession.setDismissCallback(new CompletionCallback(handler));
            }
        });
    }
}
