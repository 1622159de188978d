/*
 * Plain field holder that Simple XML fills from one application element; every value stays the
 * string the server sent, and absent elements leave their fields null.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One IPO application of the client.
 */
@Root(name = "application", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class client_ipo_enq_response_application {
    public String app_id;
    public String product_code;
    public String name;
    /**
     * Quantities and money amounts are text here and must be parsed before any arithmetic.
     */
    public String qty;
    public String amount;
    public String loan_amt;
    public String interest;
    public String charge;
    public String status;
    public String create_time;
    public String web_cancel;
}
