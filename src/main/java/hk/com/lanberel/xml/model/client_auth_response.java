package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to client_auth (login). On status "0" it names the user and account and carries the
 * session key and entitlements; require_2nd_auth "Y" means a second factor (auth_method 1 SMS,
 * 2 e-mail, 3 second password digits at password_positions, 4 token) must be sent first.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class client_auth_response extends XMLApiResponseMessage {
    public String user_code;
    public String client_acc_code;
    public String client_acc_name;
    public String session_id;
    /** Key of the 8-byte block cipher for the rest of the session; empty for none. */
    public String session_key;
    /** Seconds of inactivity after which the session expires. */
    public String session_timeout;
    public String base_ccy;
    /** Price entitlements "EXCH|R|..." (R realtime, D delayed, S snapshot) joined by ";". */
    public String price_entitlement;
    public String site_id;
    public String force_change_pwd;
    public String alert_change_pwd;
    public String is_user_auth;
    public String second_pwd_update;
    public String require_2nd_auth;
    public String auth_method;
    public String password_positions;
    public String random_code;
    public String first_login;

    public boolean isUserAuth() {
        return "Y".equals(is_user_auth);
    }

    public boolean should2ndPasswordUpdateSupported() {
        return "Y".equals(second_pwd_update);
    }

    public boolean isSecondAuthRequired() {
        return "Y".equals(require_2nd_auth);
    }

    /** A password change ends any forced or suggested change. */
    public void resetOnPasswordChanged() {
        force_change_pwd = "False";
        alert_change_pwd = "False";
    }

}
