/*
 * Holds the settings of a read session decoded from a token string. These are the merchant id,
 * optional session id and seed, a face verification flag and the host that receives events. parse
 * first reads the string as URL-safe, unpadded Base64 JSON. If that fails, it decodes through
 * native _decode and uses a fixed events host. A null string, or one neither path can read, gives
 * null.
 */
package iris;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class Token {
    /**
     * A null sessionId means no session-tied events are sent; a null seed makes NFC generate one
     * natively.
     */
    public final Long merchantId, sessionId, seed;
    public final boolean faceVerification;
    public final String host;

    public Token(final Long merchantId, final Long sessionId, final Long seed, final boolean faceVerification, String host) {
        this.merchantId = merchantId;
        this.sessionId = sessionId;
        this.seed = seed;
        this.faceVerification = faceVerification;
        this.host = host;
    }

    public static Token parse(final String token_string) {
        if (token_string != null) {
            try {
                // The first path needs a host. If it is missing, the JSONException falls through
                // to native decoding, and so does malformed Base64, which Base64.decode reports as
                // IllegalArgumentException.
                JSONObject jsonObject = new JSONObject(new String(Base64.decode(token_string, Base64.NO_PADDING | Base64.URL_SAFE)));
                Long merchantId = jsonObject.getLong("merchant_id");
                // The optional keys become null when absent, while merchant_id and
                // face_verification must be present on both paths.
                Long sessionId = jsonObject.has("session_id") ? jsonObject.getLong("session_id") : null;
                Long seed = jsonObject.has("seed") ? jsonObject.getLong("seed") : null;
                boolean faceVerification = jsonObject.getBoolean("face_verification");
                String host = jsonObject.getString("host");
                return new Token(merchantId, sessionId, seed, faceVerification, host);
            } catch (JSONException | IllegalArgumentException e) {
                try {
                    JSONObject jsonObject = new JSONObject(_decode(token_string));
                    Long merchantId = jsonObject.getLong("merchant_id");
                    Long sessionId = jsonObject.has("session_id") ? jsonObject.getLong("session_id") : null;
                    Long seed = jsonObject.has("seed") ? jsonObject.getLong("seed") : null;
                    boolean faceVerification = jsonObject.getBoolean("face_verification");
                    // This path ignores any host in the token and always uses the fixed events
                    // host.
                    return new Token(merchantId, sessionId, seed, faceVerification, "https://events.example");
                } catch (JSONException ez) {
                    return null;
                }
            }
        } else
            return null;
    }

    public static native String _decode(final String token);

    static {
        System.loadLibrary("Iris");
    }
}
