/*
 * Deserialization target for the IPO master enquiry: the shared status fields plus a list of IPOs.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to ipo_master_enq: the IPOs open for application.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class ipo_master_enq_response extends XMLApiResponseMessage {
    /**
     * The rows sit inside a wrapping ipo element, and the field stays null when the reply has
     * none.
     */
    @ElementList(inline = false, required = false)
    public ArrayList<ipo_master_enq_response_ipo> ipo;
}
