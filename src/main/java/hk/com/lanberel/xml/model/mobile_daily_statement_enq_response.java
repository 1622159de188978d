package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to mobile_daily_statement_enq: statement dates (yyyyMMdd) and file paths, each list joined by "%%".
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class mobile_daily_statement_enq_response extends XMLApiResponseMessage {
    public String daily_statement_dateStr;
    public String daily_statement_pathStr;
}
