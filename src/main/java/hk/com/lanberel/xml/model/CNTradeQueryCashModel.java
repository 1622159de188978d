package hk.com.lanberel.xml.model;

/**
 * One CN cash movement row: the action ("Deposit"/"Withdraw", which picks the tag colour), its
 * time, the text shown in the tag, the amount and the status.
 */
public class CNTradeQueryCashModel {

	private final String operation_act;
	private final String deal_time;
	private final String display_tag;
	private final String deal_amount;
	private final String deal_status;

	public CNTradeQueryCashModel(String operation_act, String deal_time, String display_tag, String deal_amount,
			String deal_status) {
		this.operation_act = operation_act == null ? "" : operation_act;
		this.deal_time = deal_time;
		this.display_tag = display_tag;
		this.deal_amount = deal_amount;
		this.deal_status = deal_status;
	}

	public String getOperation_act() {
		return operation_act;
	}

	public String getDeal_time() {
		return deal_time;
	}

	public String getDisplayTag() {
		return display_tag;
	}

	public String getDeal_amount() {
		return deal_amount;
	}

	public String getDeal_status() {
		return deal_status;
	}
}
