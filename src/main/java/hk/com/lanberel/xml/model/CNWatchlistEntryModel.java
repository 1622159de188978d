/*
 * A serializable row created with name, code, exchange and an optional change percent, then
 * overwritten by set on each streamed update. The "--" placeholder fills any price, change or
 * volume text not yet received. Turnover has no placeholder and may stay null.
 */
package hk.com.lanberel.xml.model;

import java.io.Serializable;

/**
 * One row of the CN watchlist: product, exchange and the streamed price, change, change % and
 * volume/turnover texts. "--" stands for a value not received yet.
 */
public class CNWatchlistEntryModel implements Serializable {

	public String exchange_code;
	public String product_name;
	public String product_code;
	private String product_price = "--";
	private String changeInPercent = "--";
	private String changeInValue = "--";
	private String product_volume = "--";
	private String product_turnover = null;

	public CNWatchlistEntryModel(String product_name, String product_code, String changeInPercent, String exchange_code) {
		this.product_name = product_name;
		this.product_code = product_code;
		this.exchange_code = exchange_code;
		// A null change percent keeps the "--" default instead of storing null.
		if (changeInPercent != null) {
			this.changeInPercent = changeInPercent;
		}
	}

	/**
	 * Takes a streamed update; a value not received keeps its "--".
	 */
	public void set(String exchange_code, String product_name, String product_code, String price,
			String changeInPercent, String changeInValue, String volume, String turnover) {
		// Exchange and code are replaced even when null, unlike the name, which keeps its old
		// value when the update has none.
		this.exchange_code = exchange_code;
		if (product_name != null) {
			this.product_name = product_name;
		}
		this.product_code = product_code;
		// Each call replaces all four values, so one missing from this update becomes "--" instead
		// of keeping the previous value; for example, price "" becomes "--".
		this.product_price = orDash(price);
		this.changeInPercent = orDash(changeInPercent);
		this.changeInValue = orDash(changeInValue);
		this.product_volume = orDash(volume);
		// Turnover is stored as given, so null or "" passes through without the dash.
		this.product_turnover = turnover;
	}

	private static String orDash(String value) {
		return value == null || value.length() == 0 ? "--" : value;
	}

	public String getExchangeCode() {
		return exchange_code;
	}

	public String getProductName() {
		return product_name;
	}

	public String getProductCode() {
		return product_code;
	}

	public String getProductPrice() {
		return product_price;
	}

	public String getChangeInPercent() {
		return changeInPercent;
	}

	public String getChangeInValue() {
		return changeInValue;
	}

	public String getProduct_volume() {
		return product_volume;
	}

	public String getProduct_turnover() {
		return product_turnover;
	}
}
