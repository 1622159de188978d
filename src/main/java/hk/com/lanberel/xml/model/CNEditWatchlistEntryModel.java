package hk.com.lanberel.xml.model;

/**
 * One row of the CN watchlist editor: the product and its exchange.
 */
public class CNEditWatchlistEntryModel {

	public String product_name;
	public String product_code;
	public String exchange_code;

	public CNEditWatchlistEntryModel(String product_name, String product_code, String exchange_code) {
		this.product_name = product_name;
		this.product_code = product_code;
		this.exchange_code = exchange_code;
	}

	public String getProductName() {
		return product_name;
	}

	public String getProductCode() {
		return product_code;
	}

	public String getExchange_code() {
		return exchange_code;
	}
}
