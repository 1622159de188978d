package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to exchange_rate_enq: the account's base currency and, per currency, how many units of the
 * base currency one unit of it is worth.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class exchange_rate_enq_response extends XMLApiResponseMessage {
    public String base_ccy;
    @ElementList(inline = false, required = false)
    public ArrayList<exchange_rate_enq_response_rate> rates = new ArrayList<exchange_rate_enq_response_rate>();

}
