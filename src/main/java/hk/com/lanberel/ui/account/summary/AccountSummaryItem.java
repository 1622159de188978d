package hk.com.lanberel.ui.account.summary;

import hk.com.lanberel.xml.model.portfolio_response_cash;

import java.util.ArrayList;

/**
 * One row of the account summary: a label and its value; the total-cash row also carries the
 * cash position per currency, shown when the row is expanded.
 */
public class AccountSummaryItem {

	public String label;
	public String value;
	public ArrayList<portfolio_response_cash> cashPositions;
}
