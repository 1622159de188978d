package hk.com.lanberel.xml.model;

import java.util.Locale;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One trade of the client.
 */
@Root(name = "trade", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class client_trades_enq_response_trade {
    public String trade_id;
    public String order_no;
    public String exchange_code;
    public String product_code;
    public String product_name;
    public String bs_flag;
    public String qty;
    public String price;
    public String ccy;
    public String create_time;

    /**
     * The trade value, price times quantity, with two decimals; "0.00" when either is not a number.
     */
    public String calculateDeal() {
        try {
            double value = Double.parseDouble(price.replace(",", "")) * Double.parseDouble(qty.replace(",", ""));
            return String.format(Locale.US, "%.2f", value);
        } catch (Throwable e) {
            return "0.00";
        }
    }

}
