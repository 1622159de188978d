/*
 * Extends the common response message, so its shared fields are read from the same message element
 * as this list.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to price_quote_info_enq: the price-vendor access methods of the client.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class price_quote_info_enq_response extends XMLApiResponseMessage {
    /**
     * Read from a wrapping iv_access_methods element (inline = false); with no initializer, it
     * stays null rather than empty when the reply has none.
     */
    @ElementList(inline = false, required = false)
    public ArrayList<price_quote_info_enq_response_method> iv_access_methods;
}
