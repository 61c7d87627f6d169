/*
 * Builds the JSON body of a FAILED event, either for a face verification from a FrameListener or
 * for a document read from a ResponseHandler; the constructor used decides which source field is
 * set, the other staying null. Values are read from native state at construction, and a
 * JSONException is rethrown as a RuntimeException.
 */
package iris;

import org.json.JSONException;
import org.json.JSONObject;

public class FailedEvent extends JSONObject {

  public final FrameListener listener;
  public final ResponseHandler responseHandler;

  public FailedEvent(FrameListener _listener) {
    super();

    listener = _listener;
    responseHandler = null;

    try {
      put("merchant_id", listener.session.merchantId);
      put("session_id",  listener.session.sessionId);
      // Unlike the completed face event, this one carries the native version and error code
      // instead of the face.
      put("version",     listener.verification._version());
      put("state",       "FAILED");
      put("error",       listener.verification._error());
      put("application_identifier", listener.verification.applicationIdentifier);
      put("install_identifier",     listener.verification.installIdentifier);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  public FailedEvent(ResponseHandler responseHandler) {
    this.responseHandler = responseHandler;
    this.listener = null;
    try {
      // The document variant has the same keys as the completed one and differs only in state.
      this.put("merchant_id", responseHandler.readTask.token.merchantId);
      this.put("version", responseHandler.readTask.nfc._version());
      this.put("state", "FAILED");
      this.put("error", responseHandler.readTask.nfc._error());
      this.put("message", responseHandler.readTask.nfc._message());
      this.put("issuing_country", responseHandler.readTask.nfc._issuing_country());
      this.put("document_type", responseHandler.readTask.nfc._document_type());
      this.put("issuer", responseHandler.readTask.nfc._issuer());
      this.put("authority_key_identifier", responseHandler.readTask.nfc._authority_key_identifier());
      this.put("passive_authentication", responseHandler.readTask.nfc._passive_authentication());
      this.put("active_authentication", responseHandler.readTask.nfc._active_authentication());
      this.put("application_identifier", responseHandler.readTask.nfc.applicationIdentifier);
      this.put("install_identifier", responseHandler.readTask.nfc.installIdentifier);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }
}
