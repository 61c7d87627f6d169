/*
 * Builds the JSON body of a COMPLETED event, either for a face verification from a FrameListener
 * or for a document read from a ResponseHandler. Each constructor sets only its own source field
 * and leaves the other null, then copies the merchant and install identifiers and native results
 * into the object. A JSONException from put is rethrown as an unchecked RuntimeException.
 */
package iris;

import org.json.JSONException;
import org.json.JSONObject;

public class CompletedEvent extends JSONObject {

  public final FrameListener listener;
  public final ResponseHandler responseHandler;

  public CompletedEvent(FrameListener _listener) {
    super();

    listener = _listener;
    responseHandler = null;

    try {
      put("merchant_id", listener.session.merchantId);
      put("session_id",  listener.session.sessionId);
      put("state",       "COMPLETED");
      // The native face result is read when the event is built, so the event holds whatever the
      // native side reports at that moment.
      put("face",        listener.verification._face());
      put("application_identifier", listener.verification.applicationIdentifier);
      put("install_identifier",     listener.verification.installIdentifier);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  public CompletedEvent(ResponseHandler responseHandler) {
    this.responseHandler = responseHandler;
    this.listener = null;
    try {
      // The document variant carries no session_id; instead it sends the native version, error and
      // message along with the read document fields.
      this.put("merchant_id", responseHandler.readTask.token.merchantId);
      this.put("version", responseHandler.readTask.nfc._version());
      this.put("state", "COMPLETED");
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
