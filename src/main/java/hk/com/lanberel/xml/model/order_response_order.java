package hk.com.lanberel.xml.model;

import hk.com.lanberel.AppRefresher;
import hk.com.lanberel.price.SessionManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * One order as the order lists report it, with its trades. The order ticket edits a subclass of
 * it (OrderInputOrderModel), so the price, quantity and condition helpers live here.
 */
@Root(name = "order", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class order_response_order implements Serializable {

    private static final long serialVersionUID = 1L;

    public String order_no;
    public String exchange_code;
    public String product_code;
    public String product_name;
    public String create_time;
    public String updated_time;
    public String price;
    public String exec_price;
    public String qty;
    public String exec_qty;
    public String order_status;
    public String bs_flag;
    public String counter_id;
    public String order_type;
    public String order_validity;
    public String order_expiry_date;
    public String condition_code;
    public String trigger_price;
    public String stop_price;
    public String enabled_order_action;
    public int lot_size;
    public String t1_session;
    public String hold_release_condition;
    public String ccy;
    public String contract_size;
    public String ps_code;
    public String input_channel;
    @ElementList(inline = false, required = false)
    public ArrayList<order_response_trade> trades;

    /** Ticket-only state, never read from or sent to the server. */
    @Transient
    public String backup_price;
    @Transient
    public boolean useHitTicksMode;
    @Transient
    private String backupConditionCode;
    @Transient
    private String backupTriggerPrice;
    @Transient
    private String backupStopPrice;

    /**
     * A new row for an order first seen in a push notification.
     */
    public static order_response_order initWithNotificationData(order_trade_notification_response n) {
        order_response_order order = new order_response_order();
        order.addNew(n);
        return order;
    }

    /**
     * Takes every field a notification carries.
     */
    public void addNew(order_trade_notification_response n) {
        order_no = n.order_no;
        exchange_code = n.exchange_code;
        product_code = n.product_code;
        if (n.product_name != null) {
            product_name = n.product_name;
        }
        bs_flag = n.bs_flag;
        price = n.price;
        qty = n.qty;
        exec_qty = n.exec_qty;
        if (n.exec_price != null) {
            exec_price = n.exec_price;
        }
        order_status = n.order_status;
        updated_time = n.updated_time;
        if (create_time == null) {
            create_time = n.updated_time;
        }
        if (n.order_type != null) {
            order_type = n.order_type;
        }
        input_channel = n.input_channel;
    }

    /**
     * Applies a notification for this same order; returns false, changing nothing, for another
     * order.
     */
    public boolean merge(order_trade_notification_response n) {
        if (n == null || order_no == null || !order_no.equals(n.order_no)) {
            return false;
        }
        addNew(n);
        return true;
    }

    /**
     * Sets the defaults of the current exchange: its first order type, and clears the product.
     */
    public void resetExchange() {
        resetOrder();
        product_code = "";
        product_name = "";
        order_type = defaultOrderType(exchange_code);
    }

    /**
     * Clears what was entered for the last order, keeping exchange and product.
     */
    public void resetOrder() {
        order_no = null;
        price = "";
        qty = "";
        trigger_price = "";
        stop_price = "";
        condition_code = null;
        order_validity = null;
        order_expiry_date = null;
        backup_price = null;
        t1_session = "N";
        hold_release_condition = null;
        if (order_type == null) {
            order_type = defaultOrderType(exchange_code);
        }
    }

    /**
     * Brings the fields into the form the ticket and the server expect: numbers cleaned, an order
     * type set.
     */
    public void validInput() {
        updatePrice(2);
        updateQty(2);
        updateTriggerPrice(2);
        if (order_type == null || order_type.length() == 0) {
            order_type = defaultOrderType(exchange_code);
        }
        if (t1_session == null) {
            t1_session = "N";
        }
    }

    /** 0 raises the price one tick, 1 lowers it one tick, 2 only normalises the text. */
    public void updatePrice(int mode) {
        price = stepPrice(price, mode);
    }

    /** Same as updatePrice, for the condition trigger price. */
    public void updateTriggerPrice(int mode) {
        trigger_price = stepPrice(trigger_price, mode);
    }

    /** 0 adds one lot, 1 takes one lot off (not below 0), 2 only normalises the text. */
    public void updateQty(int mode) {
        long value = parseLong(qty);
        if (value < 0) {
            if (mode == 0 && lot_size > 0) {
                qty = String.valueOf(lot_size);
            }
            return;
        }
        long lot = lot_size > 0 ? lot_size : 1;
        if (mode == 0) {
            value += lot;
        } else if (mode == 1) {
            value = Math.max(0, value - lot);
        }
        qty = String.valueOf(value);
    }

    public boolean isConditionEnabled() {
        return condition_code != null && condition_code.length() > 0
                && !"N".equals(condition_code) && !"NONE".equals(condition_code);
    }

    public void backupConditionOrderSetting() {
        backupConditionCode = condition_code;
        backupTriggerPrice = trigger_price;
        backupStopPrice = stop_price;
    }

    public void restoreConditionOrderSetting() {
        condition_code = backupConditionCode;
        trigger_price = backupTriggerPrice;
        stop_price = backupStopPrice;
    }

    public void saveConditionOrderSetting(String conditionCode, String triggerPrice, String stopPrice) {
        condition_code = conditionCode;
        trigger_price = triggerPrice;
        stop_price = stopPrice;
        updateTriggerPrice(2);
    }

    private String stepPrice(String text, int mode) {
        double value = parseDouble(text);
        if (value < 0) {
            return text == null ? "" : text.trim();
        }
        try {
            if (mode == 0) {
                value += AppRefresher.getInstance().getHigherTick(exchange_code, value);
            } else if (mode == 1) {
                value = Math.max(0, value - AppRefresher.getInstance().getLowerTick(exchange_code, value));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return String.format(Locale.US, "%.3f", value);
    }

    /** -1 for blank or non-numeric text. */
    private static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.replace(",", "").trim());
        } catch (Throwable e) {
            return -1;
        }
    }

    private static long parseLong(String text) {
        double value = parseDouble(text);
        return value < 0 ? -1 : (long) value;
    }

    private static String defaultOrderType(String exchangeCode) {
        try {
            ArrayList<exchange_master_response_exchange_order_type> types = SessionManager.getInstance()
                    .getExchangeMaster().getExchangeOrderType(exchangeCode);
            for (exchange_master_response_exchange_order_type type : types) {
                if ("Y".equals(type.is_default)) {
                    return type.ordertype;
                }
            }
            if (!types.isEmpty()) {
                return types.get(0).ordertype;
            }
        } catch (Throwable e) {
        }
        return null;
    }

}
