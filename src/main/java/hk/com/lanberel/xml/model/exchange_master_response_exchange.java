/*
 * One exchange row of the exchange master; exchange_master_response finds a row by exchange_code
 * and hands out its order_types, substituting an empty list when they are null.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One exchange of the exchange master and the order types it accepts.
 */
@Root(name = "exchange", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class exchange_master_response_exchange {
    public String exchange_code;
    public String name;
    public String disallow_order_input;
    public String market;
    public String ccy;
    /**
     * Null when the element omits the list.
     */
    @ElementList(inline = false, required = false)
    public ArrayList<exchange_master_response_exchange_order_type> order_types;
}
