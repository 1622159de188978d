/*
 * Simple XML fills each field from the child element of the same name inside a trade element;
 * unknown elements are skipped and absent ones leave the field null.
 */
package hk.com.lanberel.xml.model;

import java.io.Serializable;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One trade (fill) of an order.
 */
@Root(name = "trade", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class order_response_trade implements Serializable {

    private static final long serialVersionUID = 1L;

    public String trade_id;
    public String order_no;
    public String trade_date;
    public String create_time;
    public String bs_flag;
    public String qty;
    /**
     * Kept as the server's text; nothing here parses it.
     */
    public String price;
    public String charge;
}
