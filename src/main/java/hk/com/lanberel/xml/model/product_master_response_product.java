/*
 * Simple XML maps each child of a product element onto the field of the same name, ignoring
 * unknown elements; absent values stay null.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Static data of one product.
 */
@Root(name = "product", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class product_master_response_product {
    public String exchange_code;
    public String product_code;
    public String product_group;
    public String name;
    public String name_chi;
    public String product_type;
    public String ccy;
    /**
     * Text, not a number; it must be parsed before it can fill an int lot size.
     */
    public String lot_size;
    public String contract_size;
    public String ps_code;
    public String counter_id;
    public String status;
}
