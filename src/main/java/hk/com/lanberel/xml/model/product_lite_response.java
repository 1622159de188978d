/*
 * The search results arrive inside a message element, on top of the common response fields.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to product_lite_enq: the products matching a search.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class product_lite_response extends XMLApiResponseMessage {
    /**
     * Read from a wrapping products element; it stays null, not empty, when the reply lists no
     * products, so it must be null-checked.
     */
    @ElementList(inline = false, required = false)
    public ArrayList<product_lite_response_product> products;
}
