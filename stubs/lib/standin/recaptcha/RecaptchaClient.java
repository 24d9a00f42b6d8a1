// Stand-in for Google's reCAPTCHA service for Android apps, which checks that the user is a person
// and hands the app a response token for the shop's site key; the shop verifies the token with
// Google before it accepts the order. There is no such service here: every check passes, and the
// token is built from the site key plus a fresh nonce, so a stand-in shop can tell which key it
// was issued for. An empty site key fails, as Google's service does.
package standin.recaptcha;

import java.util.UUID;

public class RecaptchaClient {

    public interface Listener {
        /** The response token, or null when the check failed. */
        void onResult(String token);
    }

    public static void verify(String siteKey, Listener listener) {
        if (siteKey == null || siteKey.isEmpty()) {
            listener.onResult(null);
        } else {
            listener.onResult(siteKey + "." + UUID.randomUUID());
        }
    }
}
