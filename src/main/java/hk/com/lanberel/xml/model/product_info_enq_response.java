package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to product_info_enq (the suspension check): here status is the product's trading status,
 * "S" while it is suspended.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class product_info_enq_response extends quote_enq_response {

}
