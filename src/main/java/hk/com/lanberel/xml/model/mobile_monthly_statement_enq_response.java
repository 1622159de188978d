package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to mobile_monthly_statement_enq: statement months and file paths, each list joined by "%%".
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class mobile_monthly_statement_enq_response extends XMLApiResponseMessage {
    public String monthly_statement_dateStr;
    public String monthly_statement_pathStr;
}
