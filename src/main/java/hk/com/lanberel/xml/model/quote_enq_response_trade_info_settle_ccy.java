/*
 * One entry of trade_info's settle_ccys list.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * A currency an order may settle in.
 */
@Root(name = "settle_ccy", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class quote_enq_response_trade_info_settle_ccy {
    /**
     * The currency code as text, null if the element is empty or absent.
     */
    public String settle_ccy_value;
}
