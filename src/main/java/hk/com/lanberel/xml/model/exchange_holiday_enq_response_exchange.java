/*
 * One exchange row of the holiday reply; getExchangeHolidayCount matches exchange_code against a
 * requested code and returns this holiday_count.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * The number of holidays of one exchange.
 */
@Root(name = "exchange", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class exchange_holiday_enq_response_exchange {
    public String exchange_code;
    public String holiday_count;
}
