/*
 * Simple XML copies each child of a product_pos element into the field of the same name, skipping
 * unknown elements; every value stays as server text, and null when absent.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * A position as the alternate portfolio service reports it.
 */
@Root(name = "product_pos", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class portfolio_phillip_response_product_pos {
    public String exchange_code;
    public String product_code;
    public String product_name;
    public String qty;
    public String avail_qty;
    public String avg_cost;
    public String price;
    public String mv;
    public String pl;
    public String ccy;
}
