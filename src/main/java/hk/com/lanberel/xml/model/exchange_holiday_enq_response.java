package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to exchange_holiday_enq: per exchange, the holidays within day_offset days from today,
 * used to stretch the order expiry date range.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class exchange_holiday_enq_response extends XMLApiResponseMessage {
    public String day_offset = "0";
    @ElementList(inline = false, required = false)
    public ArrayList<exchange_holiday_enq_response_exchange> exchange = new ArrayList<exchange_holiday_enq_response_exchange>();

    public String getDay_offset() {
        return day_offset;
    }

    /** The holiday count of the exchange, "0" for one not listed. */
    public String getExchangeHolidayCount(String exchangeCode) {
        for (exchange_holiday_enq_response_exchange e : exchange) {
            if (e.exchange_code != null && e.exchange_code.equals(exchangeCode)) {
                return e.holiday_count;
            }
        }
        return "0";
    }

}
