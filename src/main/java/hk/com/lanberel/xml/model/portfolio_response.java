/*
 * Maps a "message" XML reply onto an account portfolio: scalar figures held as strings, plus
 * nested product, cash and limit lists. The figures are then turned into labelled rows for an
 * account summary. toAccountSummaryListEntryArray reads flags on ExtendedApplication to pick one
 * of three row layouts, looks up the chosen currency's exchange rate from SessionManager,
 * localises labels through AppLanguage and formats amounts with NumberFormatter. Elements missing
 * from the XML leave their fields null, and the matching rows are left out.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.account.summary.AccountSummaryItem;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false makes the parser ignore elements with no matching field, and required = false
 * lets any field be absent, so a partial reply still deserialises.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class portfolio_response extends XMLApiResponseMessage {
	static String TITLE_KEY = "Title";
	static String VALUE_KEY = "Value";
	public String client_acc_code = null;
	public String acc_type = null;
	public String total_cash = null;
	public String total_avail_cash = null;
	public String total_uncleared_cash = null;
	public String total_mkt_value = null;
	public String total_margin_value = null;
	public String total_prev_mkt_value = null;
	public String total_prev_margin_value = null;
	public String os_buy = null;
	public String used_pp = null;
	public String avail_pp = null;
	public String avail_pp_e = null;
	public String avail_limit_e = null;
	public String avail_prev_pp = null;
	public String avail_prev_pp_e = null;
	public String span_init_margin = null;
	public String span_maint_margin = null;
	public String worse_init_margin_req = null;
	public String worse_margin_req = null;
	public String pl = null;
	public String margin_ratio = null;
	public String worse_init_margin_req_percent = null;
	public String surplus_call_amt = null;

	public String avail_cash = null;
	public String total_portfolio_value = null;

	public String margin_percent = null;
	public String total_option_premium = null;

	public String total_option_value = null;
	public String total_opt_paid_today = null;
	public String total_opt_recv_today = null;
	public String trading_limit = null;
	public String span_init_margin_call = null;
	/**
	 * Unlike the string figures, this is a primitive double, so it reads 0 rather than null when
	 * the element is missing.
	 */
	public double avail_pp_fut = 0;
	public String total_equity = null;

	public String proj_margin = null;
	public String worse_proj_init_margin_req = null;

	/**
	 * inline = false expects each list inside a wrapper element named after the field; if the
	 * wrapper is absent, the list stays null rather than empty.
	 */
	@ElementList(inline = false, required = false)
	public ArrayList<portfolio_response_product> product_pos;
	@ElementList(inline = false, required = false)
	public ArrayList<portfolio_response_cash> cash_pos;
	@ElementList(inline = false, required = false)
	public ArrayList<portfolio_response_limit> limits;

	public portfolio_response() {
		super();
		if (product_pos != null) {
			String message = "XMLApiResponseMessage portfolio_response " + portfolio_response.class + " : " + product_pos;
		}
		if (cash_pos != null) {
			String message = "XMLApiResponseMessage portfolio_response " + portfolio_response.class + " : " + cash_pos;
		}
		if (limits != null) {
			String message = "XMLApiResponseMessage portfolio_response " + portfolio_response.class + " : " + limits;
		}
	}

	public void calculate() {
		double d1;
		double d2;
		try {
			d1 = Double.parseDouble(total_cash);
			d2 = Double.parseDouble(pl);

			if (worse_init_margin_req != null) {
				double d3 = Double.parseDouble(worse_init_margin_req);
			}

		} catch (Throwable t) {

		}
	}

	/**
	 * Builds the summary rows in display order, with each label localised and each amount
	 * formatted against the exchange rate for the given currency. Any Throwable stops the
	 * building, and the rows added up to that point are still returned.
	 */
	public ArrayList<AccountSummaryItem> toAccountSummaryListEntryArray(String currency) {
		// calculate catches its own parse failures, so a missing or non-numeric total_cash or pl
		// cannot abort the listing from here.
		calculate();
		ArrayList<AccountSummaryItem> array = new ArrayList<AccountSummaryItem>();
		double exchange_rate;
		try {
			// The rate is fetched before any row is built, so if this lookup throws, the caller
			// gets an empty list.
			exchange_rate = SessionManager.getInstance().getExchangeRate(currency);
			AccountSummaryItem item;

			// The currency row is added unconditionally in every layout, so a successful result
			// always has at least one row.
			item = new AccountSummaryItem();
			item.label = AppLanguage.getInstance().getStringResource(R.string.accountsummary_currency);
			item.value = currency;
			array.add(item);

			if (this.client_acc_code != null) {
				item = new AccountSummaryItem();
				item.label = AppLanguage.getInstance().getStringResource(R.string.accountsummary_client_acc_code);
				item.value = this.client_acc_code;
				array.add(item);
			}

			if (this.acc_type != null) {
				item = new AccountSummaryItem();
				item.label = AppLanguage.getInstance().getStringResource(R.string.accountsummary_acc_type);
				item.value = this.acc_type;
				array.add(item);
			}

			// Layout choice: the short layout when useShortAccountSummary is set; otherwise the
			// option layout when useOptionAccountSummary is set, else the default layout.
			if (!ExtendedApplication.useShortAccountSummary) {

				if (ExtendedApplication.useOptionAccountSummary) {
					// The currency is appended to the label, so for currency "HKD" the row reads
					// as the localised total cash text followed by "(HKD)".
					if (this.total_cash != null) {
						item = new AccountSummaryItem();
						item.label = AppLanguage.getInstance()
								.getStringResource(R.string.accountsummary_total_cash)
								+ "(" + currency + ")";
						item.value = NumberFormatter.format(this.total_cash, exchange_rate);
						// The cash_pos list is attached to the total cash row itself, so that list
						// travels with the row; it may be null.
						item.cashPositions = this.cash_pos;
						array.add(item);
					}
					if (this.pl != null) {
						item = new AccountSummaryItem();
						item.label = AppLanguage.getInstance().getStringResource(R.string.accountsummary_pl);
						item.value = NumberFormatter.format(this.pl, exchange_rate);
						array.add(item);
					}

					if (this.span_init_margin != null) {
						item = new AccountSummaryItem();
						item.label = AppLanguage.getInstance().getStringResource(
								R.string.accountsummary_span_init_margin);
						item.value = NumberFormatter.format(this.span_init_margin, exchange_rate);
						array.add(item);
					}

					if (this.span_maint_margin != null) {
						item = new AccountSummaryItem();
						item.label = AppLanguage.getInstance().getStringResource(
								R.string.accountsummary_span_maint_margin);
						item.value = NumberFormatter.format(this.span_maint_margin, exchange_rate);
						array.add(item);
					}

					// The only figure row in this layout added without a null check. It is
					// formatted with 1.0 instead of exchange_rate, so the ratio does not use the
					// currency rate.
					item = new AccountSummaryItem();
					item.label = AppLanguage.getInstance().getStringResource(R.string.accountsummary_margin_ratio);
					item.value = NumberFormatter.format(this.margin_ratio, 1.0);
					array.add(item);

					// This row shows worse_proj_init_margin_req under the avail_pp_fut label.
					if (this.worse_proj_init_margin_req != null) {
						item = new AccountSummaryItem();
						item.label = AppLanguage.getInstance().getStringResource(R.string.accountsummary_avail_pp_fut);
						item.value = NumberFormatter
								.format(this.worse_proj_init_margin_req, exchange_rate);
						array.add(item);
					}

					if (this.total_option_premium != null) {
						item = new AccountSummaryItem();
						item.label = AppLanguage.getInstance().getStringResource(
								R.string.accountsummary_total_option_premium);
						item.value = NumberFormatter
								.format(this.total_option_premium, exchange_rate);
						array.add(item);
					}

					if (this.total_option_value != null) {
						item = new AccountSummaryItem();
						item.label = AppLanguage.getInstance().getStringResource(
								R.string.accountsummary_total_option_value);
						item.value = NumberFormatter.format(this.total_option_value, exchange_rate);
						array.add(item);
					}
					if (this.total_equity != null) {
						item = new AccountSummaryItem();
						item.label = AppLanguage.getInstance().getStringResource(
								R.string.accountsummary_total_equity);
						item.value = NumberFormatter.format(this.total_equity, exchange_rate);
						array.add(item);
					}
					// Each limit whose code is exactly "TRADING-LIMIT" and whose value is present
					// adds a row and overwrites trading_limit. With two such entries, two rows
					// appear and trading_limit keeps the second value. Entries with a null code or
					// value are skipped.
					if (this.limits != null) {
						for (int i = 0; i < this.limits.size(); i++) {
							portfolio_response_limit limit = this.limits.get(i);
							if ((limit.limit_code != null) && (limit.limit_value != null)) {
								if (limit.limit_code.equals("TRADING-LIMIT")) {
									this.trading_limit = NumberFormatter.format(limit.limit_value, exchange_rate);
									if (this.trading_limit != null) {
										item = new AccountSummaryItem();
										item.label = AppLanguage.getInstance().getStringResource(
												R.string.accountsummary_trading_limit);
										item.value = this.trading_limit;
										array.add(item);
									}
								}
							}
						}
					}

					if (this.span_init_margin_call != null) {
						item = new AccountSummaryItem();
						item.label = AppLanguage.getInstance().getStringResource(
								R.string.accountsummary_span_init_margin_call);
						item.value = NumberFormatter.format(this.span_init_margin_call, exchange_rate);
						array.add(item);
					}

				} else {
					// In the default layout, rows follow the order cash, the margin figures, pl,
					// then total_equity. The premium rows come last.
					if (this.total_cash != null) {
						item = new AccountSummaryItem();
						item.label = AppLanguage.getInstance()
								.getStringResource(R.string.accountsummary_total_cash)
								+ "(" + currency + ")";
						item.value = NumberFormatter.format(this.total_cash, exchange_rate);
						item.cashPositions = this.cash_pos;
						array.add(item);
					}
					if (span_init_margin != null) {
						item = new AccountSummaryItem();
						item.label = AppLanguage.getInstance().getStringResource(
								R.string.accountsummary_span_init_margin);
						item.value = NumberFormatter.format(this.span_init_margin, exchange_rate);
						array.add(item);
					}
					if (span_maint_margin != null) {
						item = new AccountSummaryItem();
						item.label = AppLanguage.getInstance().getStringResource(
								R.string.accountsummary_span_maint_margin);
						item.value = NumberFormatter.format(this.span_maint_margin, exchange_rate);
						array.add(item);
					}
					if (worse_init_margin_req != null) {
						item = new AccountSummaryItem();
						item.label = AppLanguage.getInstance().getStringResource(
								R.string.accountsummary_worse_init_margin_req);
						item.value = NumberFormatter.format(this.worse_init_margin_req, exchange_rate);
						array.add(item);
					}
					if (worse_margin_req != null) {
						item = new AccountSummaryItem();
						item.label = AppLanguage.getInstance().getStringResource(
								R.string.accountsummary_worse_margin_req);
						item.value = NumberFormatter.format(this.worse_margin_req, exchange_rate);
						array.add(item);
					}
					if (worse_proj_init_margin_req != null) {
						item = new AccountSummaryItem();
						item.label = AppLanguage.getInstance().getStringResource(R.string.accountsummary_avail_pp_fut);
						item.value = NumberFormatter.format(this.worse_proj_init_margin_req, exchange_rate);
						array.add(item);
					}

					if (this.pl != null) {
						item = new AccountSummaryItem();
						item.label = AppLanguage.getInstance().getStringResource(R.string.accountsummary_pl);
						item.value = NumberFormatter.format(this.pl, exchange_rate);
						array.add(item);
					}

					if (this.total_equity != null) {
						item = new AccountSummaryItem();
						item.label = AppLanguage.getInstance().getStringResource(
								R.string.accountsummary_total_equity);
						item.value = NumberFormatter.format(this.total_equity, exchange_rate);
						array.add(item);
					}

					// The paid and received premium rows appear only when showTodayOptionPremium
					// is set, and only in the default layout.
					if (ExtendedApplication.showTodayOptionPremium) {

						if (this.total_opt_paid_today != null) {

							item = new AccountSummaryItem();
							item.label = AppLanguage.getInstance().getStringResource(
									R.string.accountsummary_total_premium_paid);
							item.value = NumberFormatter.format(this.total_opt_paid_today, exchange_rate);

							array.add(item);
						}

						if (this.total_opt_recv_today != null) {
							item = new AccountSummaryItem();
							item.label = AppLanguage.getInstance().getStringResource(
									R.string.accountsummary_today_premium_received);
							item.value = NumberFormatter.format(this.total_opt_recv_today, exchange_rate);
							array.add(item);
						}

					}
				}

			} else {
				// In the short layout, the total cash label has no currency suffix, but cash_pos
				// is still attached.
				if (this.total_cash != null) {
					item = new AccountSummaryItem();
					item.label = AppLanguage.getInstance().getStringResource(R.string.accountsummary_total_cash);
					item.value = NumberFormatter.format(this.total_cash, exchange_rate);
					item.cashPositions = this.cash_pos;
					array.add(item);
				}
				if (this.pl != null) {
					item = new AccountSummaryItem();
					item.label = AppLanguage.getInstance().getStringResource(R.string.accountsummary_pl);
					item.value = NumberFormatter.format(this.pl, exchange_rate);
					array.add(item);
				}
				if (this.total_equity != null) {
					item = new AccountSummaryItem();
					item.label = AppLanguage.getInstance().getStringResource(R.string.accountsummary_total_equity);
					item.value = NumberFormatter.format(this.total_equity, exchange_rate);
					array.add(item);
				}
				if (worse_init_margin_req != null) {
					item = new AccountSummaryItem();
					item.label = AppLanguage.getInstance().getStringResource(
							R.string.accountsummary_worse_init_margin_req);
					item.value = NumberFormatter.format(this.worse_init_margin_req, exchange_rate);
					array.add(item);
				}
				if (worse_init_margin_req_percent != null) {
					item = new AccountSummaryItem();
					item.label = AppLanguage.getInstance().getStringResource(R.string.accountsummary_today_margin_ratio);
					// Like margin_ratio, this percentage is formatted with 1.0 instead of the
					// currency rate.
					item.value = NumberFormatter.format(this.worse_init_margin_req_percent, 1.0);
					array.add(item);
				}

				if (surplus_call_amt != null) {
					item = new AccountSummaryItem();
					item.label = AppLanguage.getInstance().getStringResource(
							R.string.accountsummary_today_surplus_call_amt);
					item.value = NumberFormatter.format(this.surplus_call_amt, exchange_rate);
					array.add(item);
				}
				if (this.span_init_margin != null) {
					item = new AccountSummaryItem();
					item.label = AppLanguage.getInstance().getStringResource(
							R.string.accountsummary_span_init_margin);
					item.value = NumberFormatter.format(this.span_init_margin, exchange_rate);
					array.add(item);
				}
				// The short layout shows avail_cash under the same avail_pp_fut label that the
				// other layouts use for worse_proj_init_margin_req.
				if (avail_cash != null) {
					item = new AccountSummaryItem();
					item.label = AppLanguage.getInstance().getStringResource(R.string.accountsummary_avail_pp_fut);
					item.value = NumberFormatter.format(this.avail_cash, exchange_rate);
					array.add(item);
				}

			}
			return array;
		} catch (Throwable t) {

		}

		// Reached only after a Throwable has been caught; it returns the rows built before the
		// failure.
		return array;
	}

	@Override
	public void validate() {
		if (product_pos != null) {
			String message = "XMLApiResponseMessage " + portfolio_response.class + " : " + product_pos;
		}

	}

}
