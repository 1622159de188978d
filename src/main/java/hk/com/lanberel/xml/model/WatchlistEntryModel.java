package hk.com.lanberel.xml.model;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * One watchlist row: the stored product (saved as XML) and the live price fields the screens fill
 * from the price feed (not saved).
 */
@Root(name = "item", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class WatchlistEntryModel {

	public String exchange_code = null;
	public String product_code = null;
	public String exchange_name = null;
	public String product_name = null;
	public String counter_id = null;
	public String pmp_topic = null;

	@Transient public String nominal = null;
	@Transient public String prev_close = null;
	@Transient public String volume = null;
	@Transient public String turnover = null;
	@Transient public double changesInValue = 0;
	@Transient public double changesInPercent = 0;
	@Transient public String changesInValueStr = null;
	@Transient public String changesInPercentStr = null;

	public WatchlistEntryModel() {
	}

	public WatchlistEntryModel(String exchangeCode, String productCode, String exchangeName, String productName) {
		this.exchange_code = exchangeCode;
		this.product_code = productCode;
		this.exchange_name = exchangeName;
		this.product_name = productName;
	}

	/**
	 * The quote's codes name this entry: its exchange and its product code are both among them.
	 * The callers give them in their own orders (exchange, code, counter id; or code, exchange,
	 * market).
	 */
	public boolean isSameProduct(String... quoteCodes) {
		List<String> codes = Arrays.asList(quoteCodes);
		return exchange_code != null && product_code != null && codes.contains(exchange_code) && codes.contains(product_code);
	}

	/**
	 * Two entries of the same exchange and product code are the same watchlist row (the edit
	 * screen's removeAll compares entries read from separate loads).
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof WatchlistEntryModel)) {
			return false;
		}
		WatchlistEntryModel entry = (WatchlistEntryModel) other;
		return Objects.equals(exchange_code, entry.exchange_code) && Objects.equals(product_code, entry.product_code);
	}

	@Override
	public int hashCode() {
		return Objects.hash(exchange_code, product_code);
	}

	/**
	 * Change and change % from nominal and previous close, e.g. 10.5 and 10 give "+0.5" and "+5".
	 * Left as they were when either price is missing or not a number.
	 */
	public void calcuate() {
		try {
			double last = Double.parseDouble(nominal.replace(",", ""));
			double close = Double.parseDouble(prev_close.replace(",", ""));
			changesInValue = last - close;
			changesInPercent = close == 0 ? 0 : changesInValue / close * 100;
			changesInValueStr = signed(BigDecimal.valueOf(changesInValue).setScale(3, RoundingMode.HALF_UP));
			changesInPercentStr = signed(BigDecimal.valueOf(changesInPercent).setScale(2, RoundingMode.HALF_UP));
		} catch (Throwable e) {
			// no price yet
		}
	}

	private static String signed(BigDecimal value) {
		String text = value.stripTrailingZeros().toPlainString();
		return value.signum() >= 0 ? "+" + text : text;
	}

	public String getExchange_code() {
		return exchange_code;
	}

	public String getProductCode() {
		return product_code;
	}

	public String getProductName() {
		return product_name;
	}
}
