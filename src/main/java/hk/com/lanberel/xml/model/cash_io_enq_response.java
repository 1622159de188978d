/*
 * Simple XML maps the message element onto the inherited reply fields plus a list of cash
 * movements.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to cash_io_enq: the cash movements of the period.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class cash_io_enq_response extends XMLApiResponseMessage {
    /**
     * The rows sit inside a wrapping cash element, and the field stays null when the reply omits
     * it.
     */
    @ElementList(inline = false, required = false)
    public ArrayList<cash_io_enq_response_cash> cash;
}
