package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to logout_log_enq, sent when leaving the trade screens.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class logout_log_enq_response extends XMLApiResponseMessage {
    public String session_id;
}
