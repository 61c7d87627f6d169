/*
 * Builds the same failed-read JSON as NfcFailureJson and adds the session id from the token. The
 * state is fixed to "FAILED", and the error, message, document details, authentication outcomes
 * and app identifiers come from the NFC object. All keys are written in the constructor; a
 * JSONException is rethrown unchecked.
 */
package app.nfc;

import iris.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class NfcSessionFailureJson extends JSONObject {
  public final ResponseHandler resultHolder;

  public NfcSessionFailureJson(ResponseHandler resultHolder) {
    this.resultHolder = resultHolder;
    try {
      put("merchant_id", resultHolder.readTask.token.merchantId);
      // A null session id, like any null value passed to put, removes the key instead of storing
      // null.
      put("session_id", resultHolder.readTask.token.sessionId);
      put("state", "FAILED");
      put("error", resultHolder.readTask.nfc._error());
      put("message", resultHolder.readTask.nfc._message());
      put("issuing_country", resultHolder.readTask.nfc._issuing_country());
      put("document_type", resultHolder.readTask.nfc._document_type());
      put("issuer", resultHolder.readTask.nfc._issuer());
      put("authority_key_identifier", resultHolder.readTask.nfc._authority_key_identifier());
      put("passive_authentication", resultHolder.readTask.nfc._passive_authentication());
      put("active_authentication", resultHolder.readTask.nfc._active_authentication());
      put("application_identifier", resultHolder.readTask.nfc.applicationIdentifier);
      put("install_identifier", resultHolder.readTask.nfc.installIdentifier);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }
}
