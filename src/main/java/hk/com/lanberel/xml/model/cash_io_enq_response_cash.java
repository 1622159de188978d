package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One cash movement: deposit or withdrawal, when, how much and its state.
 */
@Root(name = "cash", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class cash_io_enq_response_cash {
    public String tran_id;
    public String tran_type;
    public String create_time;
    public String ccy;
    public String amount;
    public String status;
    public String remark;
}
