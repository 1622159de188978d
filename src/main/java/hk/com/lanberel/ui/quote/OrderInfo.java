/*
 * Process-wide holder of order-entry values kept as strings, each starting as the empty string.
 * The public fields and the getter/setter pairs read and write the same state. clearConditions
 * resets the order condition, the trigger price and the stop-limit price. clearProduct resets the
 * product code, name, lot size, exchange code and nominal. Neither clear method touches the
 * last-updated string, total cash, or the stored product and exchange.
 */
package hk.com.lanberel.ui.quote;

public class OrderInfo {

    /**
     * Created when the class loads. getInstance returns this same object to every caller, so a
     * value written anywhere is visible everywhere.
     */
    private static OrderInfo instance = new OrderInfo();

    public String product_code = "";
    public String product_name = "";
    public String lot_size = "";
    public String exchange_code = "";
    public String last_updated_string = "";
    public String order_condition = "";
    public String trigerPrice = "";
    public String stoplimitPrice = "";
    public String totalCash = "";
    public String productNominal  = "";
    public String storedProduct = "";
    public String storedExchange = "";

    public static OrderInfo getInstance() {
        return instance;
    }

    public void clearConditions() {
        this.stoplimitPrice = "";
        this.trigerPrice = "";
        this.order_condition = "";
    }

    public void clearProduct() {
        this.product_code = "";
        this.product_name = "";
        this.lot_size = "";
        this.exchange_code = "";
        this.productNominal = "";
    }

    public String getExchange_code() {
        return exchange_code;
    }

    public String getLast_updated_string() {
        return last_updated_string;
    }

    public String getLot_size() {
        return lot_size;
    }

    public String getOrder_condition() {
        return order_condition;
    }

    public String getProduct_code() {
        return product_code;
    }

    public String getProduct_name() {
        return product_name;
    }

    /**
     * Reads productNominal. This is one of the fields that clearProduct resets to the empty
     * string.
     */
    public String getProduct_nominal() {
        return productNominal;
    }

    public String getStoplimit_price() {
        return stoplimitPrice;
    }

    /**
     * storedExchange and storedProduct are reset by neither clear method. They keep their values
     * until a setter or a direct field write replaces them.
     */
    public String getStoredExchange() {
        return storedExchange;
    }

    public String getStoredProduct() {
        return storedProduct;
    }

    public String getTotal_cash() {
        return totalCash;
    }

    public String getTriger_price() {
        return trigerPrice;
    }

    /**
     * Setters store the argument as given. A null argument replaces the empty-string default, and
     * getters then return null.
     */
    public void setExchange_code(String exchange_code) {
        this.exchange_code = exchange_code;
    }

    public void setLast_updated_string(String last_updated_string) {
        this.last_updated_string = last_updated_string;
    }

    public void setLot_size(String lot_size) {
        this.lot_size = lot_size;
    }

    public void setOrder_condition(String order_condition) {
        this.order_condition = order_condition;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProduct_nominal(String nominalstr) {
        this.productNominal = nominalstr;
    }

    public void setStoplimit_price(String price) {
        this.stoplimitPrice = price;
    }

    public void setStoredExchange(String storedExchange) {
        this.storedExchange = storedExchange;
    }

    public void setStoredProduct(String storedProduct) {
        this.storedProduct = storedProduct;
    }

    public void setTotal_cash(String total_cash) {
        this.totalCash = total_cash;
    }

    public void setTriger_price(String price) {
        this.trigerPrice = price;
    }
}
