/*
 * Holds one position's portfolio texts as received. The constructor fills every field. Afterwards
 * only the current price and market value change, through their setters, while cost, quantity and
 * P/L keep their first values.
 */
package hk.com.lanberel.xml.model;

/**
 * One CN portfolio row: a position with its market value, P/L, quantity, cost and last price, all
 * as the portfolio response texts. Streaming updates replace the price and market value.
 */
public class CNTradeInfoModel {

	private String product_name;
	private String currency;
	private String market_value;
	private String profit_amount;
	private String profit_ratio;
	private String position_amount;
	private String cost_price;
	private String current_price;
	private String product_code;

	public CNTradeInfoModel(String product_name, String currency, String market_value, String profit_amount,
			String profit_ratio, String position_amount, String cost_price, String current_price, String product_code) {
		this.product_name = product_name;
		this.currency = currency;
		this.market_value = market_value;
		this.profit_amount = profit_amount;
		// The P/L ratio is the only field given a default: a null ratio becomes "". The other
		// fields are stored as given and may be null.
		this.profit_ratio = profit_ratio == null ? "" : profit_ratio;
		this.position_amount = position_amount;
		this.cost_price = cost_price;
		this.current_price = current_price;
		this.product_code = product_code;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getCurrency() {
		return currency;
	}

	public String getMarket_value() {
		return market_value;
	}

	/**
	 * The value is taken as text. Nothing here recomputes the profit amount or ratio from it, so
	 * those stay as the portfolio response sent them.
	 */
	public void setMarket_value(String market_value) {
		this.market_value = market_value;
	}

	public String getProfit_amount() {
		return profit_amount;
	}

	public String getProfit_ratio() {
		return profit_ratio;
	}

	public String getPosition_amount() {
		return position_amount;
	}

	public String getCost_price() {
		return cost_price;
	}

	public String getCurrent_price() {
		return current_price;
	}

	public void setCurrent_price(String current_price) {
		this.current_price = current_price;
	}

	public String getProduct_code() {
		return product_code;
	}
}
