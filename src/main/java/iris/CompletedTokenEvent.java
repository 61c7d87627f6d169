/*
 * Builds the JSON body for a "COMPLETED" event after a successful read. The constructor copies the
 * merchant and session ids from the token, the full set of decoded document fields and both
 * verification results from the native getters, and the application and install identifiers.
 * ResponseHandler creates it in its success branch when the token has a session id, and posts it
 * to the token's host.
 */
package iris;

import org.json.JSONException;
import org.json.JSONObject;

public class CompletedTokenEvent extends JSONObject {
    /**
     * Kept so the event can reach the read task, token and reader it was built from.
     */
    public final ResponseHandler responseHandler;

    public CompletedTokenEvent(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
        // Under org.json's put, a null value leaves that key out of the object rather than
        // failing.
        try {
            this.put("merchant_id", responseHandler.readTask.token.merchantId);
            this.put("session_id", responseHandler.readTask.token.sessionId);
            this.put("version", responseHandler.readTask.nfc._version());
            this.put("state", "COMPLETED");
            this.put("error", responseHandler.readTask.nfc._error());
            this.put("message", responseHandler.readTask.nfc._message());
            this.put("given_names", responseHandler.readTask.nfc._given_names());
            this.put("surname", responseHandler.readTask.nfc._surname());
            this.put("nationality", responseHandler.readTask.nfc._nationality());
            this.put("sex", responseHandler.readTask.nfc._sex());
            this.put("date_of_birth", responseHandler.readTask.nfc._date_of_birth());
            this.put("personal_number", responseHandler.readTask.nfc._personal_number());
            this.put("issuing_country", responseHandler.readTask.nfc._issuing_country());
            this.put("document_number", responseHandler.readTask.nfc._document_number());
            this.put("expiry_date", responseHandler.readTask.nfc._expiry_date());
            this.put("document_type", responseHandler.readTask.nfc._document_type());
            this.put("issuer", responseHandler.readTask.nfc._issuer());
            this.put("authority_key_identifier", responseHandler.readTask.nfc._authority_key_identifier());
            // The portrait comes from native code as a String, while the two authentication fields
            // are booleans.
            this.put("portrait", responseHandler.readTask.nfc._portrait());
            this.put("passive_authentication", responseHandler.readTask.nfc._passive_authentication());
            this.put("active_authentication", responseHandler.readTask.nfc._active_authentication());
            this.put("application_identifier", responseHandler.readTask.nfc.applicationIdentifier);
            this.put("install_identifier", responseHandler.readTask.nfc.installIdentifier);
        } catch (JSONException e) {
            // Any JSONException is rethrown unchecked, carrying only its message, so the
            // constructor either returns a filled object or throws, and nothing half-built reaches
            // HTTP.post.
            throw new RuntimeException(e.getMessage());
        }
    }
}
