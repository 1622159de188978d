package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * The rate of one currency against the base currency.
 */
@Root(name = "rate", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class exchange_rate_enq_response_rate {
    public String ccy;
    public String rate;
}
