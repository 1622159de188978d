package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to resend_otp: a new random code (and e2ee session when the server rotates it).
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class resend_otp_response extends XMLApiResponseMessage {
    public String random_code;
    public String e2ee_sid;
    public String public_key;
    public String otpDestination;
}
