package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to pre_auth: the end-to-end session id, public key and one-time random code used to encrypt a PIN.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class pre_auth_response extends XMLApiResponseMessage {
    public String e2ee_sid;
    public String public_key;
    public String random_code;
}
