package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Trading data of a product: price limits, counter and the currencies it may settle in.
 */
@Root(name = "trade_info", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class quote_enq_response_trade_info {
    public String exchange_code;
    public String product_code;
    public String counter_id;
    public String upper_limit;
    public String lower_limit;
    public String lot_size;
    @ElementList(inline = false, required = false)
    public ArrayList<quote_enq_response_trade_info_settle_ccy> settle_ccys;
}
