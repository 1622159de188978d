/*
 * One order type row within an exchange's order_types list; both values stay the strings the
 * server sent, null when absent.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * An order type an exchange accepts.
 */
@Root(name = "order_type", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class exchange_master_response_exchange_order_type {
    public String ordertype;
    public String is_default;
}
