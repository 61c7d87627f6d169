package iris;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload for a COMPLETED event. The face is read from native state when built, before the camera
 * closes.
 */
public class CompletedEvent extends JSONObject {

  public final FrameListener listener;

  public CompletedEvent(FrameListener _listener) {
    super();

    listener = _listener;

    try {
      put("merchant_id", listener.session.merchantId);
      put("session_id",  listener.session.sessionId);
      put("state",       "COMPLETED");
      put("face",        listener.verification._face());
      put("application_identifier", listener.verification.applicationIdentifier);
      put("install_identifier",     listener.verification.installIdentifier);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }
}
