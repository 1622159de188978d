package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to gen_mobile_daily_statement_enq: the statement PDF as a hex string.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class gen_mobile_daily_statement_enq_response extends XMLApiResponseMessage {
    public String statement_file_path;
    public String hexStr;
}
