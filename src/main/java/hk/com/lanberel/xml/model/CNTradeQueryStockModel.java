package hk.com.lanberel.xml.model;

/**
 * One CN stock movement row: like a cash movement row, with the product it concerns.
 */
public class CNTradeQueryStockModel extends CNTradeQueryCashModel {

	private final String product_name;
	private final String product_code;

	public CNTradeQueryStockModel(String operation_act, String product_name, String product_code, String deal_time,
			String display_tag, String deal_amount, String deal_status) {
		super(operation_act, deal_time, display_tag, deal_amount, deal_status);
		this.product_name = product_name;
		this.product_code = product_code;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getProduct_code() {
		return product_code;
	}
}
