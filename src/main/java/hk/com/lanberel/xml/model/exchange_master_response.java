package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to exchange_master: the exchanges the client may trade and the order types of each.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class exchange_master_response extends XMLApiResponseMessage {
    @ElementList(inline = false, required = false)
    public ArrayList<exchange_master_response_exchange> exchange = new ArrayList<exchange_master_response_exchange>();

    /** The exchange codes, in server order. */
    public ArrayList<String> getExchange() {
        ArrayList<String> codes = new ArrayList<String>();
        for (exchange_master_response_exchange e : exchange) {
            codes.add(e.exchange_code);
        }
        return codes;
    }

    public exchange_master_response_exchange findExchange(String exchangeCode) {
        for (exchange_master_response_exchange e : exchange) {
            if (e.exchange_code != null && e.exchange_code.equals(exchangeCode)) {
                return e;
            }
        }
        return null;
    }

    /** The order types of the exchange; empty for an unknown exchange. */
    public ArrayList<exchange_master_response_exchange_order_type> getExchangeOrderType(String exchangeCode) {
        exchange_master_response_exchange e = findExchange(exchangeCode);
        if (e == null || e.order_types == null) {
            return new ArrayList<exchange_master_response_exchange_order_type>();
        }
        return e.order_types;
    }

}
