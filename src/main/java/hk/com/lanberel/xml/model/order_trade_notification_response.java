package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Pushed by the server, unasked, whenever one of the client's orders changes (placed, modified,
 * filled, cancelled).
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class order_trade_notification_response extends XMLApiResponseMessage {
    public String order_no;
    public String order_status;
    public String bs_flag;
    public String exchange_code;
    public String product_code;
    public String product_name;
    public String order_type;
    public String updated_time;
    public String qty;
    public String price;
    public String exec_qty;
    public String exec_price;
    public String input_channel;

}
