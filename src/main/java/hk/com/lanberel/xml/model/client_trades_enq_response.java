package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to client_trades_enq: the trades of the client, today or all.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class client_trades_enq_response extends XMLApiResponseMessage {
    @ElementList(inline = false, required = false)
    public ArrayList<client_trades_enq_response_trade> trades;
}
