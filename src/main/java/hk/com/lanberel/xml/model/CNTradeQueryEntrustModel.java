/*
 * An immutable row filled once by the constructor. The getters return the stored texts, and the
 * two display getters turn the stored codes into labels through OrderLabels on each call. Of the
 * two status fields, only the second feeds the display status, and only the side is guarded
 * against null.
 */
package hk.com.lanberel.xml.model;

/**
 * One CN entrust (order) row: product, time, order and average price, ordered and dealt quantity,
 * two status texts, side and order number.
 */
public class CNTradeQueryEntrustModel {

	private final String product_name;
	private final String deal_time;
	private final String entrust_price;
	private final String avg_price;
	private final String entrust_amount;
	private final String deal_amount;
	private final String entrust_status_1;
	private final String entrust_status_2;
	private final String tag_name;
	private final String order_number;

	public CNTradeQueryEntrustModel(String product_name, String deal_time, String entrust_price, String avg_price,
			String entrust_amount, String deal_amount, String entrust_status_1, String entrust_status_2,
			String tag_name, String order_number) {
		this.product_name = product_name;
		this.deal_time = deal_time;
		this.entrust_price = entrust_price;
		this.avg_price = avg_price;
		this.entrust_amount = entrust_amount;
		this.deal_amount = deal_amount;
		this.entrust_status_1 = entrust_status_1;
		this.entrust_status_2 = entrust_status_2;
		// A null side becomes "", so getTag_name returns "" rather than null and getDisplayTag
		// never hands OrderLabels.side a null.
		this.tag_name = tag_name == null ? "" : tag_name;
		this.order_number = order_number;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getDeal_time() {
		return deal_time;
	}

	public String getEntrust_price() {
		return entrust_price;
	}

	public String getAvg_price() {
		return avg_price;
	}

	public String getEntrust_amount() {
		return entrust_amount;
	}

	public String getDeal_amount() {
		return deal_amount;
	}

	/**
	 * Returned as stored; unlike entrust_status_2, it is not mapped to a label.
	 */
	public String getEntrust_status_1() {
		return entrust_status_1;
	}

	/** The order status code as its localized name. */
	public String getDisplayStatus() {
		// entrust_status_2 may be null here, because the constructor stores it unchanged.
		return OrderLabels.status(entrust_status_2);
	}

	public String getTag_name() {
		return tag_name;
	}

	public String getDisplayTag() {
		return OrderLabels.side(tag_name);
	}

	public String getOrder_number() {
		return order_number;
	}
}
