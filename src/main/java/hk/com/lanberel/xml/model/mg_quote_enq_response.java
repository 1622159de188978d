package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to mg_quote_enq: the same snapshot quote as quote_enq_response, served by the mobile
 * gateway.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class mg_quote_enq_response extends quote_enq_response {

}
