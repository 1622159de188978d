/*
 * An immutable holder of one deal's texts, filled once by the constructor and read through
 * getters. Only the side code is normalized; every other field is stored as passed, nulls
 * included.
 */
package hk.com.lanberel.xml.model;

/**
 * One CN trade (deal) row: side, product, time, price, quantity, turnover and order number.
 */
public class CNTradeDetailModel {

	private final String tag_name;
	private final String product_code;
	private final String create_time;
	private final String price;
	private final String qty;
	private final String turnover;
	private final String orderNumber;

	public CNTradeDetailModel(String tag_name, String product_code, String create_time, String price, String qty,
			String turnover, String orderNumber) {
		// A null side becomes "", so getTag_name never returns null and getDisplaytag never hands
		// OrderLabels.side a null.
		this.tag_name = tag_name == null ? "" : tag_name;
		this.product_code = product_code;
		this.create_time = create_time;
		this.price = price;
		this.qty = qty;
		this.turnover = turnover;
		this.orderNumber = orderNumber;
	}

	public String getTag_name() {
		return tag_name;
	}

	public String getDisplaytag() {
		return OrderLabels.side(tag_name);
	}

	public String getProduct_code() {
		return product_code;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getPrice() {
		return price;
	}

	public String getQty() {
		return qty;
	}

	public String getTurnover() {
		return turnover;
	}

	public String getOrderNumber() {
		return orderNumber;
	}
}
