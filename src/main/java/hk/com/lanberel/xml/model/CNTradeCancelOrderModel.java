package hk.com.lanberel.xml.model;

/**
 * One row of the CN cancel/modify order list. The callers pass the order's exchange code into the
 * name slot, so the row shows the market above the product code.
 */
public class CNTradeCancelOrderModel {

	private String operation_act;
	private String product_name;
	private String product_code;
	private String deal_time;
	private String operation_amount;
	private String operation_price;
	private String deal_amount;
	private String deal_status;

	public CNTradeCancelOrderModel(String operation_act, String product_name, String product_code, String deal_time,
			String operation_amount, String operation_price, String deal_amount, String deal_status) {
		setAll(operation_act, product_name, product_code, deal_time, operation_amount, operation_price, deal_amount,
				deal_status);
	}

	/**
	 * Replaces every field, for an order changed by a trade notification.
	 */
	public void setAll(String operation_act, String product_name, String product_code, String deal_time,
			String operation_amount, String operation_price, String deal_amount, String deal_status) {
		this.operation_act = operation_act == null ? "" : operation_act;
		this.product_name = product_name;
		this.product_code = product_code;
		this.deal_time = deal_time;
		this.operation_amount = operation_amount;
		this.operation_price = operation_price;
		this.deal_amount = deal_amount;
		this.deal_status = deal_status == null ? "" : deal_status;
	}

	public String getOperation_act() {
		return operation_act;
	}

	public String getDisplaytag() {
		return OrderLabels.side(operation_act);
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getProduct_code() {
		return product_code;
	}

	public String getDeal_time() {
		return deal_time;
	}

	public String getOperation_amount() {
		return operation_amount;
	}

	public String getOperation_price() {
		return operation_price;
	}

	public String getDeal_amount() {
		return deal_amount;
	}

	public String getDeal_status() {
		return deal_status;
	}

	public String getDisplayStatus() {
		return OrderLabels.status(deal_status);
	}
}
