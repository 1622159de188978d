package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * An order list. type tells which: os_order_response (outstanding orders),
 * client_order_response (today's order journal) or client_order_other_response.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class order_response extends XMLApiResponseMessage {
    @ElementList(inline = false, required = false)
    public ArrayList<order_response_order> order;

}
