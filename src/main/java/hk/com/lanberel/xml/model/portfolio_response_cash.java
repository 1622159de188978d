/*
 * Simple XML maps the children of a cash element onto these fields by name; an absent element
 * leaves its field null.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Cash held in one currency.
 */
@Root(name = "cash", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class portfolio_response_cash {
    public String ccy;
    public String amt;
    public String avail_amt;
}
