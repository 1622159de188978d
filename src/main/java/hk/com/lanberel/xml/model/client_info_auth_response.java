package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to client_info_auth (first-login identity check): the random code for the next step.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class client_info_auth_response extends XMLApiResponseMessage {
    public String client_acc_code;
    public String random_code;
}
