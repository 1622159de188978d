/*
 * Builds the login payload in one of three forms. When both userId and password are set, it builds
 * a credential form. Under format 102 without credentials, it sends an empty "CMLO=::". Otherwise
 * it sends a LOGIN line made of a timestamp and a hash that combines the price token with that
 * timestamp. The copy constructor carries over the price token together with what the superclass
 * copies.
 */
package hk.com.lanberel.price;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import hk.com.lanberel.NumberFormatter;

public class PriceLoginRequest extends PriceMessage {


    public String userId;
    public String password;
    private String priceToken;
    public String secondaryCode;


    @Override
    public boolean isValid() {
        setMessageTimeout(0);
        StringBuilder sb = new StringBuilder();

        // Both userId and password must be non-null to use the credential form; if only one is
        // set, the code falls through to the format check.
        if (userId != null && password != null) {

            // A token only selects the three-field form; the token itself is not written here, but
            // secondaryCode is, and a null secondaryCode prints as "null".
            if (priceToken == null) {
                sb.append(String.format("CMLO=%s::%s", userId, password));
            } else {

                sb.append(String.format("CMLO=%s::%s::%s", userId, password, secondaryCode));
            }

        } else if (messageFormat == 102) {
            sb.append("CMLO=::");
        } else {

            sb.append("LOGIN=");

            // Locale.ENGLISH keeps the digits of the timestamp in ASCII whatever the default
            // locale is.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);
            Date now = new Date();

            String timestamp = formatter.format(now);

            String s = "";
            // When there is no token, the hash is taken over the timestamp alone.
            if (priceToken != null) {
                s = priceToken;
            }

            // login token: timestamp followed by the lower-case hash of token and timestamp
            sb.append(timestamp).append("-");
            sb.append(NumberFormatter.hash(s + timestamp).toLowerCase());

        }


        String log = "-----PriceLoginRequestMessage createMessage Login : " + sb;
        byteContent = sb.toString().getBytes();

        updateByteHeader();
        return true;
    }

    public PriceLoginRequest() {

    }

    public void setPriceToken(String priceToken) {
        this.priceToken = priceToken;
    }

    public PriceLoginRequest(PriceLoginRequest o) {
        super(o);
        this.priceToken = o.priceToken;

    }

    @Override
    public PriceLoginRequest copy() {
        return new PriceLoginRequest(this);
    }
}
