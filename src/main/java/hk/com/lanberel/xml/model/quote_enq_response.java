package hk.com.lanberel.xml.model;

import hk.lanberel.ketradepro.marketinfo.models.Quote;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply to quote_enq: a snapshot quote of one product from the trade server, with its trading
 * data (price limits, settle currencies) in trade_info.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class quote_enq_response extends XMLApiResponseMessage {
    public String exchange_code;
    public String product_code;
    public String product_name;
    public String nominal;
    public String prev_close;
    public String open;
    public String high;
    public String low;
    public String bid;
    public String ask;
    public String volume;
    public String turnover;
    public String lot_size;
    public String ccy;
    @Element(required = false)
    public quote_enq_response_trade_info trade_info;

    /**
     * Puts this reply's product identity onto the given quote (the one on screen) and returns it.
     */
    public Quote newQuote(Quote current) {
        if (current == null) {
            current = new Quote();
        }
        current.setExchangeCode(exchange_code);
        current.setCode(product_code);
        if (product_name != null) {
            current.setName(product_name);
        }
        return current;
    }

}
