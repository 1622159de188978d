package hk.com.lanberel.xml.model;

import hk.com.lanberel.price.PriceStreamingManager;
import hk.lanberel.ketradepro.marketinfo.models.Quote;

import java.util.HashMap;

/**
 * The quote of the quote screen: a Quote that also keeps the streamed values as the feed sent them
 * (the *String fields, "" until received) for the screen's texts and the order ticket.
 */
public class AYQuote extends Quote {

	/** Depth levels shown by the quote screen. */
	public static final int LEVELS = 10;

	public String exchange_code = "";
	public String product_code = "";
	public String product_name = "";

	public String nominalString = "";
	public String openString = "";
	public String highString = "";
	public String lowString = "";
	public String prevString = "";
	public String volumeString = "";

	public String[] bidPricesString = emptyLevels();
	public String[] bidVolumesString = emptyLevels();
	public String[] askPricesString = emptyLevels();
	public String[] askVolumesString = emptyLevels();

	private static String[] emptyLevels() {
		String[] levels = new String[LEVELS];
		for (int i = 0; i < LEVELS; i++) {
			levels[i] = "";
		}
		return levels;
	}

	/**
	 * A quote for a product whose only known price is the nominal given (may be null or "").
	 */
	public static AYQuote quoteWith(String exchangeCode, String productCode, String productName, String nominal) {
		AYQuote quote = new AYQuote();
		quote.exchange_code = exchangeCode == null ? "" : exchangeCode;
		quote.product_code = productCode == null ? "" : productCode;
		quote.product_name = productName == null ? "" : productName;
		quote.setExchangeCode(quote.exchange_code);
		quote.setCode(quote.product_code);
		quote.setName(quote.product_name);
		if (nominal != null) {
			quote.nominalString = nominal;
			quote.nominal = toDouble(nominal, 0);
		}
		return quote;
	}

	public String getProductID() {
		return product_code;
	}

	/**
	 * Applies one streamed update (feed tags as in PriceStreamingManager): prices, volume, name
	 * and the bid/ask queues "broker,price,volume@...". Fields absent from the map keep their
	 * values; change and change % are derived again.
	 */
	public void updateQuote(HashMap<Integer, String> map) {
		if (map == null) {
			return;
		}
		String value;
		if ((value = map.get(PriceStreamingManager.PRODUCT_NAME_KEY)) != null) {
			product_name = value;
			setName(value);
		}
		if ((value = map.get(PriceStreamingManager.NOMINAL_KEY)) != null) {
			nominalString = value;
			nominal = toDouble(value, nominal);
		}
		if ((value = map.get(PriceStreamingManager.OPEN_PRICE)) != null) {
			openString = value;
			open = toDouble(value, open);
		}
		if ((value = map.get(PriceStreamingManager.HIGH_PRICE)) != null) {
			highString = value;
			high = toDouble(value, high);
		}
		if ((value = map.get(PriceStreamingManager.LOW_PRICE)) != null) {
			lowString = value;
			low = toDouble(value, low);
		}
		if ((value = map.get(PriceStreamingManager.PREV_CLOSE_KEY)) != null) {
			prevString = value;
			close = toDouble(value, close);
		}
		if ((value = map.get(PriceStreamingManager.VOLUME_KEY)) != null) {
			volumeString = value;
			setVolume(value);
		}
		if ((value = map.get(PriceStreamingManager.LOT_SIZE_KEY)) != null) {
			lot = (int) toDouble(value, lot);
		}

		String bidQueue = map.get(PriceStreamingManager.BID_QUEUE);
		if (bidQueue != null) {
			fillLevels(bidQueue, bidPricesString, bidVolumesString, bidPrices, bidVolumes, bidBrokers);
		} else {
			updateTopLevel(map.get(PriceStreamingManager.BID_PRICE), map.get(PriceStreamingManager.BID_VOLUME),
					bidPricesString, bidVolumesString, bidPrices, bidVolumes);
		}
		String askQueue = map.get(PriceStreamingManager.ASK_QUEUE);
		if (askQueue != null) {
			fillLevels(askQueue, askPricesString, askVolumesString, askPrices, askVolumes, askBrokers);
		} else {
			updateTopLevel(map.get(PriceStreamingManager.ASK_PRICE), map.get(PriceStreamingManager.ASK_VOLUME),
					askPricesString, askVolumesString, askPrices, askVolumes);
		}
		calculate();
	}

	/**
	 * Replaces all levels from a queue text; levels beyond the queue are cleared.
	 */
	private static void fillLevels(String queue, String[] priceTexts, String[] volumeTexts, double[] prices,
			String[] volumes, int[] brokers) {
		String[] entries = queue.length() == 0 ? new String[0] : queue.split("@");
		for (int i = 0; i < LEVELS; i++) {
			String price = "";
			String volume = "";
			int broker = 0;
			if (i < entries.length) {
				String[] fields = entries[i].split(",");
				if (fields.length >= 3) {
					broker = (int) toDouble(fields[0], 0);
					price = fields[1];
					volume = fields[2];
				}
			}
			priceTexts[i] = price;
			volumeTexts[i] = volume;
			prices[i] = toDouble(price, 0);
			volumes[i] = volume;
			brokers[i] = broker;
		}
	}

	private static void updateTopLevel(String price, String volume, String[] priceTexts, String[] volumeTexts,
			double[] prices, String[] volumes) {
		if (price != null) {
			priceTexts[0] = price;
			prices[0] = toDouble(price, 0);
		}
		if (volume != null) {
			volumeTexts[0] = volume;
			volumes[0] = volume;
		}
	}

	private static double toDouble(String text, double fallback) {
		try {
			return Double.parseDouble(text.replace(",", "").trim());
		} catch (Throwable t) {
			return fallback;
		}
	}
}
