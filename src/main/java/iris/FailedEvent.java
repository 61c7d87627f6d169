package iris;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload for a FAILED event. The native version and error code are read when this object is
 * built.
 */
public class FailedEvent extends JSONObject {

  public final FrameListener listener;

  public FailedEvent(FrameListener _listener) {
    super();

    listener = _listener;

    try {
      put("merchant_id", listener.session.merchantId);
      put("session_id",  listener.session.sessionId);
      put("version",     listener.verification._version());
      put("state",       "FAILED");
      put("error",       listener.verification._error());
      put("application_identifier", listener.verification.applicationIdentifier);
      put("install_identifier",     listener.verification.installIdentifier);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }
}
