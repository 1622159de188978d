package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * A named limit of the account, such as TRADING-LIMIT.
 */
@Root(name = "limit", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class portfolio_response_limit {
    public String limit_code;
    public String limit_value;
}
