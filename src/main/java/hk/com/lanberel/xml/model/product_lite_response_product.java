/*
 * Simple XML maps each child of a product element onto the field of the same name.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * A product found by a product search.
 */
@Root(name = "product", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class product_lite_response_product {
    public String exchange_code;
    public String product_code;
    public String name;
    public String counter_id;
    /**
     * Text here, unlike the int lot_size of order_response_order, so it has to be parsed before
     * use.
     */
    public String lot_size;
}
