package hk.com.lanberel.xml.model;

/**
 * One exchange of the profile answer (profile.php "data"): the market it belongs to and the
 * entitlement flags and quote URL the user has there.
 */
public class CNHomeExchangeModel {

	public final String market;
	public final String exchange;
	public final String market_depth;
	public final String broker_queue;
	public final String pricequote_entitlement;
	public final String list_entitlement;
	public final String portfolio_entitlement;
	public final String watchlist_entitlement;
	public final String price_quote_url;

	public CNHomeExchangeModel(String market, String exchange, String market_depth, String broker_queue,
			String pricequote_entitlement, String list_entitlement, String portfolio_entitlement,
			String watchlist_entitlement, String price_quote_url) {
		this.market = market;
		this.exchange = exchange;
		this.market_depth = market_depth;
		this.broker_queue = broker_queue;
		this.pricequote_entitlement = pricequote_entitlement;
		this.list_entitlement = list_entitlement;
		this.portfolio_entitlement = portfolio_entitlement;
		this.watchlist_entitlement = watchlist_entitlement;
		this.price_quote_url = price_quote_url;
	}
}
