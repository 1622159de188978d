/*
 * Plain holder of one ipo element; prices, sizes and times stay the text the server sent, and
 * absent elements leave their fields null.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One IPO open for application.
 */
@Root(name = "ipo", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class ipo_master_enq_response_ipo {
    public String product_code;
    public String name;
    public String ccy;
    public String price;
    public String lot_size;
    public String min_qty;
    public String start_time;
    public String close_time;
    public String listing_date;
}
