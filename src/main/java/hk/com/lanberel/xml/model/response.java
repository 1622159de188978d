package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * The plain reply (type "response") to requests that only report a status, such as password
 * changes and order actions; an order action puts "order_no=..." in information.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class response extends XMLApiResponseMessage {

}
