package app.nfc;

import iris.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Failure payload that includes session_id. NfcFailureJson has the same keys without it. Each
 * value is read once, at construction.
 */
public class NfcSessionFailureJson extends JSONObject {
  public final ResponseHandler resultHolder;

  public NfcSessionFailureJson(ResponseHandler resultHolder) {
    this.resultHolder = resultHolder;
    try {
      put("merchant_id", resultHolder.parent.token.merchantId);
      put("session_id", resultHolder.parent.token.sessionId);
      put("state", "FAILED");
      put("error", resultHolder.parent.owner._error());
      put("message", resultHolder.parent.owner._message());
      put("issuing_country", resultHolder.parent.owner._issuing_country());
      put("document_type", resultHolder.parent.owner._document_type());
      put("issuer", resultHolder.parent.owner._issuer());
      put("authority_key_identifier", resultHolder.parent.owner._authority_key_identifier());
      put("passive_authentication", resultHolder.parent.owner._passive_authentication());
      put("active_authentication", resultHolder.parent.owner._active_authentication());
      put("application_identifier", resultHolder.parent.owner.applicationIdentifier);
      put("install_identifier", resultHolder.parent.owner.installIdentifier);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }
}
