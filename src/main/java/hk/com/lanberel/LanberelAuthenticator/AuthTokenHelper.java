package hk.com.lanberel.LanberelAuthenticator;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The built-in software token: a time-based one-time password (RFC 6238: HMAC-SHA1, 30 second
 * steps, 6 digits) whose secret is the authenticator key joined to the client account,
 * "key:account" in UTF-8. The trade server checks the same value.
 */
public class AuthTokenHelper {

    public static final int TIME_STEP_SECONDS = 30;

    private static final AuthTokenHelper instance = new AuthTokenHelper();

    public static AuthTokenHelper getInstance() {
        return instance;
    }

    public String generateToken(Context context, String key, String clientAccCode) {
        return generateToken(key, clientAccCode, System.currentTimeMillis() / 1000L);
    }

    /**
     * The token for the step holding epochSeconds, zero-padded to six digits.
     */
    public String generateToken(String key, String clientAccCode, long epochSeconds) {
        byte[] secret = ((key == null ? "" : key) + ":" + (clientAccCode == null ? "" : clientAccCode))
                .getBytes(StandardCharsets.UTF_8);
        long counter = epochSeconds / TIME_STEP_SECONDS;
        byte[] message = new byte[8];
        for (int i = 7; i >= 0; i--) {
            message[i] = (byte) (counter & 0xff);
            counter >>= 8;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] hash = mac.doFinal(message);
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            int otp = binary % 1000000;
            return String.format("%06d", otp);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
