package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * Base of every trade-server reply: a message element whose type attribute names the reply, with
 * the status ("0" is success), error and prompt texts every reply may carry.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class XMLApiResponseMessage {

    @Attribute(name = "type", required = false)
    public String type;
    @Attribute(name = "msgnum", required = false)
    public String msgnum;
    @Attribute(name = "language", required = false)
    public String language;

    public String status;
    public String error;
    public String information = "";
    public String message_prompt;

    /**
     * Local time the reply was received, set by SessionManager, not sent by the server.
     */
    @Transient
    public String __lastUpdated;

    public String getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return "0".equals(status);
    }

    public String getLastUpdated() {
        return __lastUpdated;
    }

    public void validate() {
    }

}
