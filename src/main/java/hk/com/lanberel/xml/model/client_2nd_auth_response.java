package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to a second-factor submission; status "0" means the code was accepted. When it completes
 * a login it carries the session fields of client_auth_response.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class client_2nd_auth_response extends client_auth_response {

    public boolean is2ndAuthSuccess() {
        return "0".equals(status);
    }

}
