/*
 * Maps one "product" position element onto string fields that are null when absent. calculatePL
 * gives profit or loss as (px − avgCost) × qty × rate, returned as a string. Example: px "10.5",
 * avgCost "10", qty "2000" and rate "1" give "1000.0".
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "product", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class portfolio_response_product {

	public String product_group = null;
	public String product_code = null;
	public String product_type = null;
	public String product_sub_type = null;
	public String strike_price = null;
	public String rate = null;
	public String contract_month = null;
	public String contract_size = null;
	public String product_name = null;
	public String exchange_code = null;
	public String qty = null;
	public String cover_qty = null;
	public String odd_lot_qty = null;
	public String uncleared_qty = null;
	public String avg_cost = null;
	public String price = null;
	public String pl = null;
	public String pl_percent = null;
	public String mv = null;
	public String os_sell_qty = null;
	public String avail_sell_qty = null;
	public String avail_qty = null;
	public String prev_close = null;
	public String today_buy = null;
	public String today_sell = null;
	public String today_trade_net_qty = null;

	public String prev_qty = null;
	public String loan_counter_limit = null;
	public String loan_percent = null;
	public String ccy = null;
	
	
	
	/**
	 * Nothing is caught here, so a null argument throws NullPointerException and a non-numeric one
	 * throws NumberFormatException to the caller.
	 */
	public String calculatePL(String px,String avgCost , String qty ,String  rate) {
		
		double d = 0;
		d = ((Double.parseDouble(px)-Double.parseDouble(avgCost)) * Double.parseDouble(qty) * Double.parseDouble(rate));
		
		return String.valueOf(d);
		
	}

}
