package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to a search (such as managed_client_acc_enq) as id / title / value rows; type names the search.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class id_value_response extends XMLApiResponseMessage {
    @ElementList(inline = false, required = false)
    public ArrayList<id_value_response_item> items;
}
