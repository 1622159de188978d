package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to hkf_t1_session_enq: whether the exchange is in its T+1 (after-hours) session.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class hkf_t1_session_enq_response extends XMLApiResponseMessage {
    public String exchange_code;
    public String t1_session;
}
