/*
 * Keeps a streaming price connection and turns each incoming quote line into a map of integer tags
 * to string values. Lines arrive from the socket through onMessageReceived, or from a
 * PriceSubscriber through onData, and follow one path: parseQuoteLine, then a per-product
 * throttle, then cacheQuote, then postToHandler, which hands the map to up to three registered
 * callbacks on the main thread. HTTP snapshot requests build the same kind of map from JSON, mark
 * it as a snapshot and post it the same way. The product cache, the last requested code string and
 * the callbacks are shared by the socket thread, the HTTP callback threads and the main thread.
 * The cache is emptied on every connect, and the stored option master registrations are replayed
 * before the login request is queued.
 */
package hk.com.lanberel.price;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import okhttp3.Response;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.DzhiEntitlementManager;
import hk.com.lanberel.util.HttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Connection lifecycle (connect, queueMessage, disconnect) comes from TcpConnection, which calls
 * back into onConnected, onMessageReceived and onConnectionError. As a
 * PriceSubscriber.DataCallback the class also receives raw bytes in onData, which feeds them into
 * the same parsing path as the socket.
 */
public class PriceStreamingManager extends TcpConnection implements
		PriceSubscriber.DataCallback {
	/**
	 * Keys of every quote map. Keys below 10000 are the feed's own tags, taken as numbers from
	 * "tag=value" tokens. Keys 10000 to 10005 are added locally: exchange, product and line type
	 * from the first three tokens, the parse time, and the last level 1 and level 2 post times
	 * used for throttling.
	 */
	public static Integer KEY_PLACEHOLDER = 1;

	public static Integer KEY_MESSAGE = 2;
	public static Integer KEY_TIMESTAMP = 10003;
	public static Integer KEY_SEQUENCE = 9;
	public static Integer KEY_QUOTE_TYPE = 10002;

	public static Integer FIELD_3 = 3;
	public static Integer FIELD_4 = 4;
	public static Integer FIELD_5 = 5;
	public static Integer FIELD_6 = 6;
	public static Integer FIELD_7 = 7;
	public static Integer FIELD_8 = 8;
	public static Integer FIELD_10 = 10;
	public static Integer FIELD_12 = 12;
	public static Integer FIELD_13 = 13;
	public static Integer FIELD_11 = 11;
	public static Integer FIELD_15 = 15;
	public static Integer FIELD_16 = 16;
	public static Integer FIELD_17 = 17;
	public static Integer KEY_BID = 18;
	public static Integer KEY_ASK = 19;
	public static Integer FIELD_24 = 24;
	public static Integer FIELD_26 = 26;
	public static Integer FIELD_25 = 25;
	public static Integer FIELD_28 = 28;
	public static Integer FIELD_29 = 29;
	public static Integer FIELD_30 = 30;
	public static Integer FIELD_39 = 39;
	public static final Integer FIELD_72 = 72;
	public static Integer KEY_NOTIFY_TEXT = 81;
	public static final Integer FIELD_90 = 90;
	public static final Integer FIELD_91 = 91;
	public static final Integer FIELD_92 = 92;
	public static final Integer FIELD_93 = 93;
	public static Integer KEY_LAST_LEVEL1_TIME = 10004;
	public static Integer KEY_LAST_LEVEL2_TIME = 10005;
	public static Integer FIELD_20001 = 20001;
	public static Integer KEY_EXCHANGE = 10000;
	public static Integer KEY_PRODUCT = 10001;

	/**
	 * Set to "Y" on maps built from an HTTP snapshot and reset to "N" by uiHandler once the
	 * callbacks have run, so a receiver can tell a snapshot from a streaming update.
	 */
	public static Integer KEY_FLAG_SNAPSHOT = 686868;
	public static Integer KEY_FLAG_2 = 686869;

	// The screens read the slots above under their own names. The feed's tag numbers (format
	// 101) are the map keys: 1 nominal, 2 name, 3 previous close, 4 open, 5 high, 6 low, 7 bid,
	// 8 ask, 10 volume, 11 turnover, 12/13 bid/ask volume, 15 change, 16 change %, 17 lot size,
	// 18/19 bid/ask queue ("broker,price,volume@..."), 24 currency, 25 status, 26 trade time,
	// 28/29 52-week high/low, 30 P/E, 39 yield, 72 market cap, 90/91 bid/ask
	// broker ids, 92 trade times, 20001 "Y" when real time.
	public static Integer KEY_EXCHANGE_CODE = KEY_EXCHANGE, EXCHANGE_CODE = KEY_EXCHANGE,
			EXCHANGE_KEY = KEY_EXCHANGE, FIELD_EXCHANGE_CODE = KEY_EXCHANGE,
			TAG_EXCHANGE_CODE = KEY_EXCHANGE, TAG_MARKET = KEY_EXCHANGE, KEY_MARKET = KEY_EXCHANGE,
			exchangeCodeKey = KEY_EXCHANGE, exchangeCodeTag = KEY_EXCHANGE, exchangeKey = KEY_EXCHANGE,
			marketCodeTag = KEY_EXCHANGE, rankingCategoryTag = KEY_EXCHANGE;
	/**
	 * Every alias in these groups copies the value of its base key when the class initialises, so
	 * screens can look the same slot up under any of these names. The base fields are not final,
	 * so assigning one later leaves its aliases at the old value.
	 */
	public static Integer KEY_PRODUCT_CODE = KEY_PRODUCT, PRODUCT_CODE = KEY_PRODUCT,
			PRODUCT_CODE_KEY = KEY_PRODUCT, PRODUCT_KEY = KEY_PRODUCT, FIELD_PRODUCT_CODE = KEY_PRODUCT,
			TAG_PRODUCT_CODE = KEY_PRODUCT, TAG_SYMBOL = KEY_PRODUCT, KEY_CODE = KEY_PRODUCT,
			productCodeKey = KEY_PRODUCT, productCodeTag = KEY_PRODUCT, codeKey = KEY_PRODUCT,
			counterIdKey = KEY_PRODUCT, rankingCodeTag = KEY_PRODUCT;
	public static Integer FIELD_QUOTE_TYPE = KEY_QUOTE_TYPE, QUOTE_TYPE_KEY = KEY_QUOTE_TYPE,
			TAG_QUOTE_TYPE = KEY_QUOTE_TYPE, QUOTE_STATUS = KEY_QUOTE_TYPE, TAG_COMMAND = KEY_QUOTE_TYPE;
	public static Integer KEY_UPDATE_TIME = KEY_TIMESTAMP, TIME_KEY = KEY_TIMESTAMP,
			DATE_KEY = KEY_TIMESTAMP, TAG_QUOTE_TIME = KEY_TIMESTAMP, TAG_DATE = KEY_TIMESTAMP;
	public static Integer TAG_TIME = FIELD_26, KEY_TIME = FIELD_26;
	public static Integer TAG_UPDATE_TIME_FLAG = KEY_FLAG_2, updatedKey = KEY_FLAG_2;
	public static Integer PRODUCT_NAME = KEY_MESSAGE, PRODUCT_NAME_KEY = KEY_MESSAGE,
			STOCK_NAME = KEY_MESSAGE, TAG_NAME = KEY_MESSAGE, TAG_PRODUCT_NAME = KEY_MESSAGE,
			FIELD_PRODUCT_NAME = KEY_MESSAGE, KEY_NAME = KEY_MESSAGE, productNameKey = KEY_MESSAGE,
			productNameTag = KEY_MESSAGE;
	public static Integer LAST_PRICE = KEY_PLACEHOLDER, NOMINAL_KEY = KEY_PLACEHOLDER,
			PRICE_KEY = KEY_PLACEHOLDER, KEY_CURRENT_PRICE = KEY_PLACEHOLDER,
			FIELD_NOMINAL_PRICE = KEY_PLACEHOLDER, TAG_NOMINAL = KEY_PLACEHOLDER,
			TAG_PRICE = KEY_PLACEHOLDER, KEY_TRADE = KEY_PLACEHOLDER, nominalKey = KEY_PLACEHOLDER,
			nominalTag = KEY_PLACEHOLDER;
	public static Integer PREV_CLOSE = FIELD_3, PREV_CLOSE_KEY = FIELD_3, TAG_CLOSE = FIELD_3,
			KEY_CLOSE = FIELD_3, prevCloseKey = FIELD_3, closeTag = FIELD_3;
	public static Integer OPEN_PRICE = FIELD_4, TAG_OPEN = FIELD_4, KEY_OPEN = FIELD_4, openTag = FIELD_4;
	public static Integer HIGH_PRICE = FIELD_5, TAG_HIGH = FIELD_5, KEY_HIGH = FIELD_5, highTag = FIELD_5;
	public static Integer LOW_PRICE = FIELD_6, TAG_LOW = FIELD_6, KEY_BID_PREVIOUS = FIELD_6, lowTag = FIELD_6;
	public static Integer BID_PRICE = FIELD_7, TAG_BID_PRICE = FIELD_7, FIELD_BID = FIELD_7,
			KEY_BID_PRICE = FIELD_7;
	public static Integer ASK_PRICE = FIELD_8, TAG_ASK_PRICE = FIELD_8, FIELD_ASK = FIELD_8,
			KEY_ASK_PRICE = FIELD_8;
	public static Integer VOLUME = FIELD_10, VOLUME_KEY = FIELD_10, TAG_VOLUME = FIELD_10,
			KEY_DEPTH = FIELD_10, volumeKey = FIELD_10, volumeTag = FIELD_10;
	public static Integer TURNOVER = FIELD_11, TURNOVER_KEY = FIELD_11, TAG_TURNOVER = FIELD_11,
			KEY_TURNOVER = FIELD_11, turnoverKey = FIELD_11, turnoverTag = FIELD_11;
	public static Integer BID_VOLUME = FIELD_12, TAG_BID_VOLUME = FIELD_12, KEY_BID_QTY = FIELD_12;
	public static Integer ASK_VOLUME = FIELD_13, TAG_ASK_VOLUME = FIELD_13, KEY_ASK_QTY = FIELD_13;
	public static Integer FIELD_PRICE_CHANGE = FIELD_15, KEY_QUOTE = FIELD_15;
	public static Integer FIELD_CHANGE_PERCENT = FIELD_16, KEY_PERCENTAGE = FIELD_16;
	public static Integer LOT_SIZE = FIELD_17, LOT_SIZE_KEY = FIELD_17, TAG_LOT_SIZE = FIELD_17,
			FIELD_LOT_SIZE = FIELD_17, KEY_SOURCE = FIELD_17;
	public static Integer BID_DEPTH = KEY_BID, BID_QUEUE = KEY_BID, TAG_BID_QUEUE = KEY_BID,
			KEY_BID_ORDER_BOOK = KEY_BID;
	public static Integer ASK_DEPTH = KEY_ASK, ASK_QUEUE = KEY_ASK, TAG_ASK_QUEUE = KEY_ASK,
			KEY_ASK_ORDER_BOOK = KEY_ASK;
	public static Integer TAG_CURRENCY = FIELD_24;
	public static Integer TAG_STATUS = FIELD_25, KEY_STATUS = FIELD_25;
	public static Integer TAG_WEEK52_HIGH = FIELD_28, TAG_WEEK52_LOW = FIELD_29, TAG_PE = FIELD_30,
			TAG_YIELD = FIELD_39, TAG_MARKET_CAP = FIELD_72;
	public static Integer TAG_BID_BROKER_IDS = FIELD_90, TAG_ASK_BROKER_IDS = FIELD_91,
			TAG_TRANS_TIMES = FIELD_92;
	public static Integer FIELD_REALTIME_FLAG = FIELD_20001;
	/**
	 * Ordinal names over ten of the keys: exchange, product, line type, name, nominal, previous
	 * close, bid, ask, volume and parse time.
	 */
	public static Integer RESULT_KEY_FIRST = KEY_EXCHANGE, RESULT_KEY_SECOND = KEY_PRODUCT,
			RESULT_KEY_THIRD = KEY_QUOTE_TYPE, RESULT_KEY_FOURTH = KEY_MESSAGE,
			RESULT_KEY_FIFTH = KEY_PLACEHOLDER, RESULT_KEY_SIXTH = FIELD_3, RESULT_KEY_SEVENTH = FIELD_7,
			RESULT_KEY_EIGHTH = FIELD_8, RESULT_KEY_NINTH = FIELD_10, RESULT_KEY_TENTH = KEY_TIMESTAMP;

	/**
	 * onConnected looks entries up under "0", "1", … up to size minus 1, so they must be keyed by
	 * consecutive decimal indexes from zero. Any other key is skipped and its slot in the loop
	 * reads null. queueMessage clears the map when an UnregisterMessage is sent and the retry
	 * setting is "Y".
	 */
	private static Map<String, String> optionMasterCommands = new HashMap<String, String>();
	/**
	 * True only while onConnected is replaying the stored registrations, so code called during
	 * that loop, such as buildRawPayload and queueMessage, can tell a replay from a fresh request.
	 */
	private static boolean optionMasterReconnectFlag = false;

	/**
	 * Keys tested by isValidQuoteMap. getTagValue maps raw tags 128, 125 and 1 onto exactly these
	 * numbers, because 128 + 999000 = 999128, 125 + 999000 = 999125 and 1 + 9990 = 9991.
	 */
	static Integer OPTION_MASTER_KEY_A = 999128;
	static Integer OPTION_MASTER_KEY_B = 999125;
	static Integer OPTION_MASTER_KEY_C = 9991;

	/**
	 * Built eagerly when the class initialises, so the constructor reads the user setting at that
	 * moment, even when getInstance hands out the PriceFeedManager instance instead.
	 */
	private static final PriceStreamingManager INSTANCE = new PriceStreamingManager();
	/**
	 * Minimum gap, in milliseconds, between two posted updates for one product: 1000 ms for level
	 * 1 data and 40 ms for maps carrying a bid or ask queue. The gap is measured against
	 * System.currentTimeMillis in onMessageReceived.
	 */
	private int level1PriceSkipInterval = 1000;
	private int level2PriceSkipInterval = 40;

	/**
	 * Keyed "EXCH:PROD". The values are the same map objects handed to the callbacks, so later
	 * merges and flag writes also show up in maps the screens already hold. onConnected replaces
	 * the whole cache with an empty one.
	 */
	protected HashMap<String, HashMap<Integer, String>> cachedQuotes = new HashMap<String, HashMap<Integer, String>>();
	/** Guards the merges into cachedQuotes (see cacheQuote). */
	private final Object cacheLock = new Object();

	public static Map<String, String> getOptionMasterCommandList() {
		return optionMasterCommands;
	}

	public static boolean isOptionMasterReconnectFlag() {
		return optionMasterReconnectFlag;
	}

	/**
	 * With ExtendedApplication.usePriceFeedManager set, every caller gets PriceFeedManager's
	 * instance, a subclass, so overridden methods such as the parsing and caching steps run there
	 * instead of on INSTANCE.
	 */
	public static PriceStreamingManager getInstance() {
		if (ExtendedApplication.usePriceFeedManager) {
			return PriceFeedManager.getInstance();
		} else {
			return INSTANCE;
		}
	}

	public static void setOptionMasterCommandList(Map<String, String> commands) {
		optionMasterCommands = commands;
	}

	public static void setOptionMasterReconnectFlag(boolean flag) {
		optionMasterReconnectFlag = flag;
	}

	/**
	 * Reads host, port and token from the user setting. If anything fails, such as a missing
	 * setting or a port that is not a number, the error is printed and neither the connection info
	 * nor the login token is set, so the token stays "".
	 */
	protected PriceStreamingManager() {
		automaticTimeout = 0;
		soTimeout = 8;

		try {
			String host = SessionManager.getInstance().getUserSetting().PriceAPIHost;
			String token = SessionManager.getInstance().getUserSetting().PriceToken;
			setConnectionInfo(ExtendedApplication.resolveHost(host), Integer.parseInt(SessionManager.getInstance()
					.getUserSetting().PriceAPIPort));
			setPriceLoginToken(token);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * The order matters. The stored registrations are queued through this class's own
	 * queueMessage, which also updates lastCodeString. The cache is then reset, because values
	 * from the old connection no longer count. Last, the login request is queued with
	 * queueMessageFirst. When getPriceLoginRequestMessage returns null, no login is queued.
	 */
	@Override
	protected void onConnected() {
		// resend the stored option master registrations after a reconnect
		if (SessionManager.getInstance().getUserSetting().optionMasterRetryConnection()
				.equals("Y") && optionMasterCommands.size() > 0) {
			optionMasterReconnectFlag = true;
			for (int i = 0; i < optionMasterCommands.size(); i++) {
				// Looks each registration up by its index string, so a map with keys "0" and "2"
				// but no "1" yields null for i = 1 and misses "2".
				String codeStringRaw = optionMasterCommands.get(i + "");
				String debugMessage = "codeStringRaw = " + codeStringRaw;
				DelayedPriceMessage message = new DelayedPriceMessage();
				message.setCodeStringRaw(codeStringRaw);
				message.buildRawPayload();
				queueMessage(message);
			}
			optionMasterReconnectFlag = false;
		}
		cachedQuotes = new HashMap<String, HashMap<Integer, String>>();

		PriceLoginRequest msg = getPriceLoginRequestMessage();
		if (msg != null) {
			msg.isValid();
			queueMessageFirst(msg);
		}
	}

	/**
	 * Read from the user setting each time a login message is built. A token changed after
	 * construction therefore reaches the login, while getPriceLoginToken still returns whatever
	 * was last passed to setPriceLoginToken.
	 */
	protected String readPriceToken() {
		return SessionManager.getInstance().getUserSetting().PriceToken;
	}

	/**
	 * A stored switch read through shouldQuoteScreenAllowProductCodeChangeFromPriceFeed and
	 * isQuoteScreenReady. Nothing in this class acts on it.
	 */
	private boolean allowProductCodeChange = true;

	public boolean shouldQuoteScreenAllowProductCodeChangeFromPriceFeed() {
		return allowProductCodeChange;
	}

	public void setShouldQuoteScreenAllowProductCodeChangeFromPriceFeed(boolean b) {
		allowProductCodeChange = b;
	}

	/**
	 * Sends a keep-alive only when keep-alive is enabled, a login token is set, and both the
	 * upstream and the downstream silence have reached their intervals, measured in milliseconds.
	 * With both intervals at 30000 and the last upstream write 10000 ms ago, it returns without
	 * sending. Any exception is swallowed.
	 */
	void sendKeepAliveIfNeeded() {

		try {

			if (ExtendedApplication.keepAliveEnabled) {
				if (getPriceLoginToken() == null
						|| getPriceLoginToken().equals("")) {
				} else {
					long currentTime = (long) (System.currentTimeMillis());
					long diffUpTime = currentTime - getLastUpStreamTime();
					long diffDownTime = currentTime - getLastDownStreamTime();

					String message = "keep_alive_enabled 2-2 tryToSendPriceKeepAliveMessage : "
							+ currentTime;
					message = "keep_alive_enabled 2-3 tryToSendPriceKeepAliveMessage : "
							+ getLastUpStreamTime();
					message = "keep_alive_enabled 2-4 tryToSendPriceKeepAliveMessage : "
							+ getLastDownStreamTime();
					message = "keep_alive_enabled 2-5 tryToSendPriceKeepAliveMessage : "
							+ ExtendedApplication.keepAliveUpStreamInterval;
					message = "keep_alive_enabled 2-6 tryToSendPriceKeepAliveMessage : "
							+ ExtendedApplication.keepAliveDownStreamInterval;

					if (diffUpTime < ExtendedApplication.keepAliveUpStreamInterval) {
						return;
					}
					if (diffDownTime < ExtendedApplication.keepAliveDownStreamInterval) {
						return;
					}
					ApiClient.getInstance().sendPriceKeepAliveMessage();
					message = "keep_alive_enabled 2 tryToSendPriceKeepAliveMessage : "
							+ currentTime
							+ " "
							+ diffUpTime
							+ " "
							+ diffDownTime
							+ " "
							+ ExtendedApplication.keepAliveUpStreamInterval
							+ " "
							+ ExtendedApplication.keepAliveDownStreamInterval;
				}
			}
		} catch (Throwable e) {
		}

	}

	/**
	 * Holds the code string of the last registration or query queued, or the pid of the last
	 * product in an HTTP snapshot. isLastCodeString tests it by substring.
	 */
	private String lastCodeString = null;

	public String getLastCodeString() {
		return lastCodeString;
	}

	/**
	 * Uses message format 101 and the token from readPriceToken. Returns null when isValid rejects
	 * the message.
	 */
	public PriceLoginRequest getPriceLoginRequestMessage() {
		PriceLoginRequest loginMessage = new PriceLoginRequest();
		loginMessage.messageFormat = 101;
		String priceToken = readPriceToken();
		loginMessage.setPriceToken(priceToken);
		if (loginMessage.isValid())
			return loginMessage;
		return null;
	}

	private String priceLoginToken = "";

	public String getPriceLoginToken() {
		return priceLoginToken;
	}

	/**
	 * Main receiver of posted maps and status updates. uiHandler clears it after any quote
	 * delivery whose arg1 is 1, which makes a registration through sendMessageDelayed50 or
	 * sendMessageDelayed200 with the resolver flag one-shot.
	 */
	private ResultHandler callback = null;

	public void setCallback(ResultHandler callback) {

		if (callback != null) {
			String debugMessage = "PriceStreamingManager_setCallback "
					+ callback.getClass();
		} else {
			String debugMessage = "PriceStreamingManager_setCallback "
					+ callback;
		}

		this.callback = callback;
	}

	/**
	 * Second receiver, fed after callback and cleared under the same arg1 rule.
	 */
	private ResultHandler secondCallback = null;

	public void setSecondCallback(ResultHandler callback) {

		if (callback != null) {
			String debugMessage = "PriceStreamingManager_setCallback "
					+ callback.getClass();
		} else {
			String debugMessage = "PriceStreamingManager_setCallback "
					+ callback;
		}

		this.secondCallback = callback;
	}

	public void setLastCodeString(String last) {
		if (last != null) {
			String debugMessage = "lastCodeString is  " + last;
		}
		lastCodeString = last;
	}

	public void setLevel1PriceSkipInteval(int interval) {
		level1PriceSkipInterval = interval;
	}

	public void setLevel2PriceSkipInteval(int interval) {
		level2PriceSkipInterval = interval;
	}

	public void setPriceLoginToken(String priceLoginToken) {
		this.priceLoginToken = priceLoginToken;
	}

	public void setRankingCallback(ResultHandler callback) {
		this.rankingCallback = callback;
	}

	/**
	 * Receives quote maps only when isValidQuoteMap accepts them, and status updates whenever it
	 * is set.
	 */
	private ResultHandler rankingCallback = null;

	/**
	 * Builds a locally made map shaped like a parsed line, for posting through
	 * sendMessageDelayed50 or sendMessageDelayed200. The line type is "QUOTE_LOCAL", the name slot
	 * carries the message, tag 9 holds the sequence and the nominal shows "----". The map never
	 * enters the cache.
	 */
	public static HashMap<Integer, String> buildQuoteMap(String exchCode,
			String prodCode, String message, int sequence) {
		HashMap<Integer, String> table = new HashMap<Integer, String>();
		table.put(KEY_QUOTE_TYPE, "QUOTE_LOCAL");
		table.put(KEY_EXCHANGE, exchCode);
		table.put(KEY_PRODUCT, prodCode);
		table.put(KEY_MESSAGE, message);
		table.put(PriceStreamingManager.KEY_SEQUENCE, sequence + "");
		table.put(PriceStreamingManager.KEY_PLACEHOLDER, "----");
		return table;
	}

	public static HashMap<Integer, String> buildNonBlockQuoteMap(
			String exchCode, String prodCode, String message, int sequence) {
		HashMap<Integer, String> quoteMap = buildQuoteMap(exchCode, prodCode,
				message, sequence);
		quoteMap.put(KEY_QUOTE_TYPE, "QUOTE_LOCAL_NON_BLOCK");
		return quoteMap;
	}

	/**
	 * Expects tab-separated tokens: exchange, product, line type, then "tag=value" pairs. For
	 * example, "HKEX⇥00005⇥QUOTE⇥1=62.5⇥2=A" gives {10000=HKEX, 10001=00005, 10002=QUOTE, 1=62.5,
	 * 2=A, 10003=now}. It returns null for a null line, for fewer than three tokens, for the type
	 * PRO_CHG, or when something outside the per-token guard throws.
	 */
	HashMap<Integer, String> parseQuoteLine(String line) {
		if (line != null) {
		} else {
			return null;
		}
		try {

			String[] tokens = line.split("[\\t]");
			if (tokens.length < 3) {
				return null;
			}
			String type = tokens[2];
			boolean isProdChg = type.equals("PRO_CHG");

			if (isProdChg)
				return null; // ignore PRO_CHG
			HashMap<Integer, String> table = new HashMap<Integer, String>();
			table.put(KEY_EXCHANGE, tokens[0]);
			table.put(KEY_PRODUCT, tokens[1]);
			table.put(KEY_QUOTE_TYPE, tokens[2]);
			int n = tokens.length;

			// Each token is guarded on its own, so a tag that is not a number only loses that
			// token. A later token with the same tag overwrites an earlier one.
			for (int i = 3; i < n; i++) { // skip exchange, product and type
				try {
					String tagAndValue = tokens[i];
					if (tagAndValue.length() > 0) {
						String[] pair = splitKeyValue(tagAndValue);
						if (pair == null)
							continue;
						if (Integer.parseInt(pair[0]) == KEY_BID) {
							String debugMessage = "MKD_TAG_ORDBK bid : "
									+ pair[1];
						}

						if (Integer.parseInt(pair[0]) == KEY_ASK) {
							String debugMessage = "MKD_TAG_ORDBK ask : "
									+ pair[1];
						}

						// A non-empty value is kept only when the user setting's
						// PriceQuoteTagFilteredForExchange returns true for this exchange and tag.
						// An empty value such as "5=" is always stored, replaced by the setting's
						// default empty string.
						if (pair[1].length() > 0) {

							boolean showField = SessionManager.getInstance()
									.getUserSetting()
									.PriceQuoteTagFilteredForExchange(tokens[0],
											pair[0]);
							if (showField == false)
								continue;
							table.put(Integer.parseInt(pair[0]), pair[1]);
						} else {
							table.put(Integer.parseInt(pair[0]), SessionManager
									.getInstance().getUserSetting()
									.PriceQuoteDefaultEmptyString());
						}
					}

				} catch (Throwable t) {
					t.printStackTrace();
				}

			}

			// Stamps the local time of parsing as "yyyy-MM-dd HH:mm:ss" in English form, not a
			// time taken from the feed.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.ENGLISH);
			String dateString = sdf.format(new Date());
			table.put(PriceStreamingManager.KEY_TIMESTAMP, dateString);

			return table;

		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * True when key A or key B is present and key C is absent. A map holding A and C gives false,
	 * a map holding only B gives true, and a map holding none gives false.
	 */
	public boolean isValidQuoteMap(HashMap<Integer, String> quoteMap) {
		if ((quoteMap.get(OPTION_MASTER_KEY_A) != null)
				|| quoteMap.get(OPTION_MASTER_KEY_B) != null) {
			if (quoteMap.get(OPTION_MASTER_KEY_C) != null) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Splits at the first '=' only, so "5=a=b" gives ["5", "a=b"], and "=x" gives ["", "x"], whose
	 * empty tag then fails parseInt in parseQuoteLine. A token without '=' gives null and is
	 * skipped.
	 */
	protected String[] splitKeyValue(String keyValuePair) {

		try {
			String[] keyValue = new String[2];
			int i = keyValuePair.indexOf('=');
			if (i == -1)
				return null;
			keyValue[0] = keyValuePair.substring(0, i);
			keyValue[1] = keyValuePair.substring(i + 1);
			return keyValue;
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Bound to the main looper, so every callback runs on the UI thread, whatever thread posted.
	 * Message 1002 carries a quote map and message 1003 a status update. arg1 == 1 on a 1002
	 * message makes each receiver that was fed one-shot.
	 */
	final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1002) {

					HashMap<Integer, String> quoteMap = (HashMap<Integer, String>) msg.obj;
					// The ranking receiver goes first and sits outside the inner try. An exception
					// there jumps to the outer catch, so callback, secondCallback and the snapshot
					// reset are skipped for that map.
					if (rankingCallback != null && isValidQuoteMap(quoteMap)) {
						rankingCallback.onResults(quoteMap);
						if (msg.arg1 == 1) {
							rankingCallback = null;
						}
					}

					try {
						if (callback != null) {
							callback.onResults(quoteMap);
						}

						if (msg.arg1 == 1) {
							callback = null;
						}

						if (secondCallback != null) {
							secondCallback.onResults(quoteMap);
							if (msg.arg1 == 1) {
								secondCallback = null;
							}
						}
					} catch (Throwable t) {
					}

					// Runs after the receivers have seen the map. For a map taken from the cache,
					// this also resets the cached copy, so later reads see "N".
					quoteMap.put(KEY_FLAG_SNAPSHOT, "N");

				} else if (msg.what == 1003) {

					// The status messages from onStatus carry a null obj with arg1 0 and arg2 1,
					// so every receiver's onUpdate gets a null PriceMessage.
					if (rankingCallback != null) {
						rankingCallback.onUpdate((PriceMessage) msg.obj, msg.arg1,
								msg.arg2);
					}

					if (callback != null) {
						callback.onUpdate((PriceMessage) msg.obj, msg.arg1, msg.arg2);
					}
					if (secondCallback != null) {
						secondCallback.onUpdate((PriceMessage) msg.obj, msg.arg1,
								msg.arg2);
					}
				}

			} catch (Throwable t) {
				t.printStackTrace();
			}

		}
	};

	/**
	 * Hands the message to the connection first, then tracks it. A registration or a query updates
	 * lastCodeString. An unregister empties the stored option master commands when the retry
	 * setting is "Y", so a later reconnect replays nothing.
	 */
	@Override
	public void queueMessage(PriceMessage message) {
		super.queueMessage(message);
		if (message instanceof DelayedPriceMessage
				|| message instanceof QueryMessage
				|| message instanceof UnregisterMessage) {
			if (message instanceof DelayedPriceMessage) {
				DelayedPriceMessage registerMessage = (DelayedPriceMessage) message;
				setLastCodeString(registerMessage.getCodeString());
				String codeStringRaw = registerMessage.getCodeStringRaw();
			} else if (message instanceof QueryMessage) {
				QueryMessage queryMessage = (QueryMessage) message;
				setLastCodeString(queryMessage.getCodeString());
			}
			if (!(message instanceof DelayedPriceMessage)) {
				if (message instanceof UnregisterMessage) {
					if (SessionManager.getInstance().getUserSetting()
							.optionMasterRetryConnection() != null
							&& SessionManager.getInstance().getUserSetting()
									.optionMasterRetryConnection()
									.equals("Y")) {
						getOptionMasterCommandList().clear();
					}
				}
			}
		}

	}

	/**
	 * Returns false without opening the socket when the mobile gateway price feed is enabled. If
	 * reading that setting throws, the connect goes ahead.
	 */
	@Override
	public synchronized boolean connect() {
		try {
			if (SessionManager.getInstance().getUserSetting() != null
					&& SessionManager.getInstance().getUserSetting()
							.MobileGatewayPricefeedEnabled()) {
				return false;
			}
		} catch (Throwable t) {
		}
		return super.connect();
	}

	/**
	 * Rebuilt by each request method just before it builds its URL. Both request methods use this
	 * one field.
	 */
	private String productCodes = "";
	/**
	 * fieldList goes into the URL's f parameter, and fieldIds lists the same ids in the same order
	 * for reading each product's "d" object. The two must be kept in step.
	 */
	private String fieldList = "11,13,10,12,145,22,23,21,4,3,24,60,26,131,1,8,7,66,210,28,29,25";
	private String[] fieldIds = { "11", "13", "10", "12", "145", "22", "23",
			"21", "4", "3", "24", "60", "26", "131", "1", "8", "7", "66",
			"210", "28", "29", "25" };

	/**
	 * Expects {"p":[{"pid":"EXCH:PROD","d":{"11":…,…}},…]}. For each product it builds "RD=" +
	 * exchange + char 28 + product, followed by char 28 + "id=value" for every id in fieldIds. The
	 * PriceFeedManager instance then parses and caches the result, and it is posted with the
	 * snapshot flag set. It returns false on the first exception, and products already handled
	 * stay posted.
	 */
	public boolean handleQuoteResponse(JSONObject jsonMsg) {
		try {
			JSONArray pArray = jsonMsg.getJSONArray("p");
			if (pArray != null) {
				String exchCode = "";
				String prodCode = "";
				for (int i = 0; i < pArray.length(); i++) {
					String productId = pArray.getJSONObject(i).getString("pid");
					// A pid without a colon keeps the exchange and product of the previous item,
					// or "" for the first item.
					if (productId.contains(":")) {
						String[] codeSplit = productId.split(":");
						exchCode = codeSplit[0];
						prodCode = codeSplit[1];
					}
					JSONObject d = pArray.getJSONObject(i).getJSONObject("d");
					String quoteStr = String.format("%s%s%s%s", "RD=", exchCode,
							(char) 28, prodCode);
					for (int j = 0; j < fieldIds.length; j++) {
						// getString throws when an id is missing from "d", so one absent field
						// ends the whole response at this product.
						String quote = d.getString(fieldIds[j]);
						// keep only the part after the first comma
						if (fieldIds[j].equals("24") || fieldIds[j].equals("25")
								|| fieldIds[j].equals("210")) {
							// For ids 24, 25 and 210 only the text after the first comma is kept,
							// so "A,B" becomes "B" and "A,B,C" becomes "B,C". A value without a
							// comma stays as it is.
							if (quote.contains(",")) {
								int commaIndex = quote.indexOf(",");
								if (commaIndex != -1) {
									quote = quote.substring(commaIndex + 1);
								}
							}
						}
						if (quote != null) {
							String qStr = String.format("%s%s=%s", (char) 28,
									fieldIds[j], quote);
							quoteStr = String.format("%s%s", quoteStr, qStr);
						}
					}
					// Only the last product's pid becomes the last code string, and it is set on
					// getInstance(), which may be the PriceFeedManager instance.
					if (i == pArray.length() - 1) {
						getInstance().setLastCodeString(productId);
					}
					String debugMessage = "quoteStr: " + quoteStr;
					HashMap<Integer, String> quoteMap = PriceFeedManager
							.getInstance().parseQuoteLine(quoteStr);
					quoteMap = PriceFeedManager.getInstance().cacheQuote(quoteMap);

					// tell ui it is snapshot message.
					quoteMap.put(PriceStreamingManager.KEY_FLAG_SNAPSHOT, "Y");
					postToHandler(quoteMap);
				}
			}
		} catch (Throwable t) {
			return false;
		}
		return true;
	}
	
	/**
	 * Joins the subscriptions into "EXCH:PROD" pairs separated by commas, so (HKEX,00005) and
	 * (HKEX,00700) become "HKEX:00005,HKEX:00700". It then fetches the watchlist snapshot
	 * asynchronously. The product list goes into the URL unencoded, while uid and t are encoded.
	 */
	public void requestWatchlistQuote(ArrayList<ApiClient.QuoteSubscription> specialQuoteSubscriptionRequests) {
		try {
			productCodes = "";
			for (int i = 0; i < specialQuoteSubscriptionRequests.size(); i++) {
				ApiClient.QuoteSubscription subscription = 
						specialQuoteSubscriptionRequests.get(i);
				if (i == 0){
					productCodes = String.format("%s:%s", subscription.getExchangeCode(), subscription.getProductCode());
				}
				else {
					String code = String.format("%s:%s", subscription.getExchangeCode(), subscription.getProductCode());
					productCodes = String.format("%s,%s", productCodes, code);
				}
			}
			
			String url = buildWatchlistUrl();
			String debugMessage = "watchlistURL: " + url;
			HttpClient.getInstance().get(url, new okhttp3.Callback() {

				// A network failure is dropped, so no callback is told about it.
				@Override
				public void onFailure(okhttp3.Call hc, IOException e) {
				}

				@Override
				public void onResponse(okhttp3.Call hc, Response hr)
						throws IOException {

					// A non-2xx reply closes the response and throws inside OkHttp's callback
					// thread, so nothing is posted for it.
					if (!hr.isSuccessful()) {
						hr.close();
						throw new IOException("Unexpected code " + hr);
					}

					// Parsing runs on OkHttp's callback thread. handleQuoteResponse reaches the
					// screens only through uiHandler.
					try {
						final JSONObject jsonResult = new JSONObject(new String(
								hr.body().bytes(), "UTF-8"));

						String message = "quote response:"
								+ jsonResult.toString();
						handleQuoteResponse(jsonResult);
					} catch (Exception e) {
						String errorMessage = "checkUsage : QuoteMeterManager "
								+ e.getMessage();
						e.printStackTrace();
					}

				}
			});
		} catch (Throwable t) {
			t.printStackTrace();

		}
	}
	
	/**
	 * Same flow as requestWatchlistQuote, but against the Quote endpoint through buildQuoteUrl.
	 */
	public void requestMarketQuote(ArrayList<ApiClient.QuoteSubscription> specialQuoteSubscriptionRequests) {

		try {
			productCodes = "";
			for (int i = 0; i < specialQuoteSubscriptionRequests.size(); i++) {
				ApiClient.QuoteSubscription subscription = 
						specialQuoteSubscriptionRequests.get(i);
				if (i == 0){
					productCodes = String.format("%s:%s", subscription.getExchangeCode(), subscription.getProductCode());
				}
				else {
					String code = String.format("%s:%s", subscription.getExchangeCode(), subscription.getProductCode());
					productCodes = String.format("%s,%s", productCodes, code);
				}
			}
			
			String url = buildQuoteUrl();
			String debugMessage = "marketQuoteDataURLws: " + url;
			HttpClient.getInstance().get(url, new okhttp3.Callback() {

				@Override
				public void onFailure(okhttp3.Call hc, IOException e) {
				}

				@Override
				public void onResponse(okhttp3.Call hc, Response hr)
						throws IOException {

					if (!hr.isSuccessful()) {
						hr.close();
						throw new IOException("Unexpected code " + hr);
					}

					try {
						final JSONObject jsonResult = new JSONObject(new String(
								hr.body().bytes(), "UTF-8"));

						String message = "quote response:"
								+ jsonResult.toString();
						handleQuoteResponse(jsonResult);
					} catch (Exception e) {
						String errorMessage = "checkUsage : QuoteMeterManager "
								+ e.getMessage();
						e.printStackTrace();
					}

				}
			});
		} catch (Throwable t) {
			t.printStackTrace();

		}
	}

	/**
	 * Form-encodes a query value in UTF-8, so a space becomes "+" and "&" becomes "%26". null
	 * stays null.
	 */
	static String encodeQueryValue(String value) {
		try {
			return value == null ? null : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Produces "<domain>/api/MarketData/Quote?uid=…&p=…&f=…&t=…" from the user setting's
	 * data-server domain, the entitlement user name and token, productCodes and fieldList.
	 */
	private String buildQuoteUrl() {
		String domain = SessionManager.getInstance().getUserSetting()
				.WebAPIDataServerDomain();
		String apiPath = "/api/MarketData/Quote";
		apiPath = String.format("%s%s", domain, apiPath);
		String params = String.format("?uid=%s&p=%s&f=%s&t=%s",
				encodeQueryValue(DzhiEntitlementManager.getInstance().getUsername()), productCodes,
				fieldList, encodeQueryValue(DzhiEntitlementManager.getInstance().entitlement));
		String urlPath = String.format("%s%s", apiPath, params);
		return urlPath;
	}

	/**
	 * Same as buildQuoteUrl, with the path /api/MarketData/Watchlist.
	 */
	private String buildWatchlistUrl() {
		String domain = SessionManager.getInstance().getUserSetting()
				.WebAPIDataServerDomain();
		String apiPath = "/api/MarketData/Watchlist";
		apiPath = String.format("%s%s", domain, apiPath);
		String params = String.format("?uid=%s&p=%s&f=%s&t=%s",
				encodeQueryValue(DzhiEntitlementManager.getInstance().getUsername()), productCodes,
				fieldList, encodeQueryValue(DzhiEntitlementManager.getInstance().entitlement));
		String urlPath = String.format("%s%s", apiPath, params);
		return urlPath;
	}

	/**
	 * Builds the key "EXCH:PROD" and turns every ":*" into ":", so ("HKEX", "*00005") looks up
	 * "HKEX:00005". If nothing is cached and the alternate price API is supported, the table from
	 * PriceApiLoader is returned. Otherwise the result is null.
	 */
	public HashMap<Integer, String> getQuoteTable(String exchCode, String prodCode) {
		String quoteMapKey = String.format("%s:%s", exchCode, prodCode).replace(":*", ":");
		HashMap<Integer, String> quoteMap = cachedQuotes.get(quoteMapKey);
		if (quoteMap != null) {
			return quoteMap;
		}
		try {
			if (SessionManager.getInstance().getUserSetting()
					.AlternatePriceAPIInfoSupported()) {
				return PriceApiLoader.getInstance().getCachedTable(exchCode, prodCode);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return quoteMap;
	}

	// The screens look the cached quote up under these names.
	public HashMap<Integer, String> getQuoteFields(String exchCode, String prodCode) {
		return getQuoteTable(exchCode, prodCode);
	}

	public HashMap<Integer, String> getQuoteMap(String exchCode, String prodCode) {
		return getQuoteTable(exchCode, prodCode);
	}

	public HashMap<Integer, String> getProductMap(String exchCode, String prodCode) {
		return getQuoteTable(exchCode, prodCode);
	}

	public HashMap<Integer, String> getQuoteDictionary(String exchCode, String prodCode) {
		return getQuoteTable(exchCode, prodCode);
	}

	public HashMap<Integer, String> getCachedTable(String exchCode, String prodCode) {
		return getQuoteTable(exchCode, prodCode);
	}

	// Raw feed tags (PriceFeedManager's *Tag numbers) are read under these names.
	public String getValue(HashMap<Integer, String> quoteDict, Integer tag) {
		return getTagValue(quoteDict, tag);
	}

	public String getField(HashMap<Integer, String> quoteDict, Integer tag) {
		return getTagValue(quoteDict, tag);
	}

	public String getFieldValue(HashMap<Integer, String> quoteDict, Integer tag) {
		return getTagValue(quoteDict, tag);
	}

	public String resolveProductName(HashMap<Integer, String> quoteDict, Integer tag) {
		return getTagValue(quoteDict, tag);
	}

	public String getLocalizedValue(HashMap<Integer, String> quoteDict, Integer tag) {
		return getTagValue(quoteDict, tag);
	}

	// A locally built map (see buildQuoteMap) is posted to the screens under these names.
	public static HashMap<Integer, String> buildFilteredQuoteMap(String exchCode,
			String prodCode, String message, int sequence) {
		return buildNonBlockQuoteMap(exchCode, prodCode, message, sequence);
	}

	public static HashMap<Integer, String> buildProductMap(String exchCode,
			String prodCode, String message, int sequence) {
		return buildNonBlockQuoteMap(exchCode, prodCode, message, sequence);
	}

	public static HashMap<Integer, String> buildProductMapNoFilter(String exchCode,
			String prodCode, String message, int sequence) {
		return buildQuoteMap(exchCode, prodCode, message, sequence);
	}

	public void applyFilteredMap(HashMap<Integer, String> quoteMap, boolean shouldRunResolver) {
		sendMessageDelayed50(quoteMap, shouldRunResolver);
	}

	public void subscribe(HashMap<Integer, String> quoteMap, boolean shouldRunResolver) {
		sendMessageDelayed50(quoteMap, shouldRunResolver);
	}

	public void applyQuoteMap(HashMap<Integer, String> quoteMap, boolean shouldRunResolver) {
		sendMessageDelayed200(quoteMap, shouldRunResolver);
	}

	public void setSubscriptions(HashMap<Integer, String> quoteMap, boolean shouldRunResolver) {
		sendMessageDelayed200(quoteMap, shouldRunResolver);
	}

	public boolean isQuoteScreenReady() {
		return shouldQuoteScreenAllowProductCodeChangeFromPriceFeed();
	}

	public boolean isSubscribedTo(String infoCode) {
		return isLastCodeString(infoCode);
	}

	public boolean stop() {
		return disconnect();
	}
	
	/**
	 * Merges the new fields into the existing map in place and returns that existing object, so
	 * later writes such as the snapshot flag change the cache too. Null in gives null out. The
	 * socket thread and the HTTP callback thread both cache, so one merge runs at a time (under
	 * its own lock: the socket thread's read loop runs inside the synchronized connect).
	 */
	protected HashMap<Integer, String> cacheQuote(HashMap<Integer, String> quoteMap) {
		if (quoteMap == null)
			return null;
		String quoteMapKey = String.format("%s:%s", quoteMap.get(KEY_EXCHANGE),
				quoteMap.get(KEY_PRODUCT));
		synchronized (cacheLock) {
			// On a miss here with the alternate price API supported, getQuoteTable returns
			// PriceApiLoader's table. The new fields are then merged into that map and nothing is
			// added to cachedQuotes.
			HashMap<Integer, String> existingMap = getQuoteTable(
					quoteMap.get(KEY_EXCHANGE), quoteMap.get(KEY_PRODUCT));
			if (existingMap != null) {
				existingMap.putAll(quoteMap);
				quoteMap = existingMap;
			} else {
				cachedQuotes.put(quoteMapKey, quoteMap);
			}
		}
		return quoteMap;
	}
	
	/**
	 * Posts at once with arg1 0, so the receivers stay registered after this delivery.
	 */
	private void postToHandler(HashMap<Integer, String> quoteTmpMap) {

		HashMap<Integer, String> quoteMap = new HashMap<Integer, String>();

		Message msg = new Message();
		msg.arg1 = 0;
		msg.obj = quoteTmpMap;
		msg.what = 1002;
		uiHandler.sendMessage(msg);

	}

	/**
	 * A map carrying a bid or ask queue (tags 18 or 19) is throttled on the level 2 clock, and any
	 * other map on the level 1 clock.
	 */
	public boolean hasBidAsk(HashMap<Integer, String> map) {
		if (map.get(PriceStreamingManager.KEY_BID) != null
				|| map.get(KEY_ASK) != null) {
			return true;
		}
		return false;
	}

	@Override
	protected void onMessageReceived(byte[] buffer, int readOffset, int total) {

		try {
			// The whole buffer from index 0 up to total bytes is decoded as one UTF-8 line.
			// readOffset is not used.
			String bstring = new String(buffer, 0, total, "UTF-8");
			getClass().getSimpleName();
			String webMessage = "PriceStreamingManager_readByteBody_1 : " + bstring;
			
			HashMap<Integer, String> dataMap = parseQuoteLine(bstring);
			if (dataMap == null) {
				return;
			}
			
			// throttle updates: order book data and level 1 data use separate intervals
			if (hasBidAsk(dataMap)) {
				// Compares now with the post time stored in the cached map. For a product not yet
				// cached, the lookup throws and notificationTime stays 0, so the first update is
				// always posted. Example: posted at 1000 ms, so 1000 is stored. An update at 1030
				// is only 30 ms later, under 40, so it is merged into the cache without being
				// posted. An update at 1045 is 45 ms later and is posted.
				long messageTime = System.currentTimeMillis();
				long notificationTime = 0;
			    try{
				  notificationTime  = Long.parseLong(getQuoteTable(dataMap.get(KEY_EXCHANGE), dataMap.get(KEY_PRODUCT)).get(KEY_LAST_LEVEL2_TIME));
				}
				catch(Throwable t){
					
				}
				if (messageTime - notificationTime < level2PriceSkipInterval) {
					cacheQuote(dataMap);
					return;
				}
				dataMap.put(PriceStreamingManager.KEY_LAST_LEVEL2_TIME, messageTime
						+ "");
			} else {
				long messageTime = System.currentTimeMillis();
				long notificationTime = 0;
			    try{
				  notificationTime  = Long.parseLong(getQuoteTable(dataMap.get(KEY_EXCHANGE), dataMap.get(KEY_PRODUCT)).get(KEY_LAST_LEVEL1_TIME));
				}
				catch(Throwable t){
					
				}
				// Same rule on the level 1 clock with a 1000 ms gap. A skipped update still
				// reaches the cache, but its time is not recorded, so the next update is measured
				// from the last posted one.
				if (messageTime - notificationTime < level1PriceSkipInterval) {
					cacheQuote(dataMap);
					return;
				}
				dataMap.put(PriceStreamingManager.KEY_LAST_LEVEL1_TIME, messageTime
						+ "");
			}

			String webMessage3=String.format("Notifi33 : %s",dataMap.get(KEY_MESSAGE));
			// From here on, dataMap is the cached object, so the name written below also changes
			// the cache.
			dataMap = cacheQuote(dataMap);
			String webMessage2=String.format("Notifi22 : %s",dataMap.get(KEY_MESSAGE));
			try{
				String notification = dataMap.get(KEY_NOTIFY_TEXT);
				String webMessage1=String.format("Notifi1 : %s", notification);
			
				notification.split("\\|");
	
				// the notification text holds one "|"-separated entry per app language
				int l = AppLanguage.getInstance().getCurrentAppLangauge();
				// Tag 81 holds one "|"-separated entry per app language, and the chosen entry
				// replaces the name. With "x|y|z", language 2 gets y. With "x|", split drops the
				// trailing empty part, so language 2 falls back to x. An empty chosen entry, or a
				// missing tag 81, leaves the name as it is.
				if (l == 1) {
					if (notification.split("\\|"). length > 0 && !notification.split("\\|")[0].isEmpty()) {
						dataMap.put(KEY_MESSAGE, notification.split("\\|")[0]);
					}
				} else if (l == 2) {
					if (notification.split("\\|").length > 1) {
						if (!notification.split("\\|")[1].isEmpty()) {
							dataMap.put(KEY_MESSAGE, notification.split("\\|")[1]);
						}
					} else {
						if (notification.split("\\|").length > 0 && !notification.split("\\|")[0].isEmpty()) {
							dataMap.put(KEY_MESSAGE, notification.split("\\|")[0]);
						}
					}
				} else if (l == 3) {
	
					if (notification.split("\\|").length > 2) {
						if (!notification.split("\\|")[2].isEmpty()) {
							dataMap.put(KEY_MESSAGE, notification.split("\\|")[2]);
						}
					} else {
						if (notification.split("\\|").length > 0 && !notification.split("\\|")[0].isEmpty()) {
							dataMap.put(KEY_MESSAGE, notification.split("\\|")[0]);
						}
					}
				}
			}
			catch(Throwable t){
				
			}
			
			String notifyMessage=String.format("Notifi11 : %s", dataMap.get(KEY_MESSAGE));
			
			String exch = dataMap.get(PriceStreamingManager.KEY_EXCHANGE);
			String prod = dataMap.get(PriceStreamingManager.KEY_PRODUCT);

			// While entitlement is being checked, HKEX updates of any type other than QUOTE_DLY
			// are not posted. They are already cached by this point.
			if (DzhiEntitlementManager.getInstance().isChecking()) {

				String type = dataMap.get(PriceStreamingManager.KEY_QUOTE_TYPE);
				boolean isPriceOnly = type.equals("QUOTE_DLY");
				if (exch.equals("HKEX") && !isPriceOnly) {

					return;
				}
			}
			// Products marked hidden for the index bar are cached but never posted.
			String quoteMapkey = String.format("%s:%s", exch, prod);
			if (SessionManager.getInstance().getUserSetting()
					.IsIndexBarHiddenStreamingLanberelProductID(quoteMapkey)) {
				return;
			}
			postToHandler(dataMap);

		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * Optionally runs the resolver synchronously, then posts the map after 50 ms. arg1 is 1 when
	 * the resolver ran, which makes every receiver fed by this delivery one-shot. The map is not
	 * cached.
	 */
	public void sendMessageDelayed50(HashMap<Integer, String> quoteMap,
			boolean shouldRunResolver) {
		if (shouldRunResolver) {
			ApiClient.getInstance().runResolver();
		}
		HashMap<Integer, String> quoteTmpMap = new HashMap<Integer, String>();

		Message msg = new Message();

		msg.arg1 = (shouldRunResolver ? 1 : 0);
		msg.obj = quoteMap;
		msg.what = 1002;

		uiHandler.sendMessageDelayed(msg, 50);

	}

	/**
	 * Same as sendMessageDelayed50, with a 200 ms delay.
	 */
	public void sendMessageDelayed200(HashMap<Integer, String> quoteMap,
			boolean shouldRunResolver) {
		if (shouldRunResolver) {
			ApiClient.getInstance().runResolver();
		}
		HashMap<Integer, String> quoteTmpMap = new HashMap<Integer, String>();

		Message msg = new Message();

		msg.arg1 = (shouldRunResolver ? 1 : 0);
		msg.obj = quoteMap;
		msg.what = 1002;

		uiHandler.sendMessageDelayed(msg, 200);

	}

	@Override
	public boolean disconnect() {
		String debugMessage = "qqqpriceprice disconnectAllPorts" + host + " " + port;
		return super.disconnect();
	}

	/**
	 * A substring test, so with "HKEX:00005,HKEX:00700" stored, both "00700" and "0070" give true.
	 * A null stored string gives false.
	 */
	public boolean isLastCodeString(String infoCode) {
		String debugMessage = "isLastCodeString : " + lastCodeString + " " + infoCode;
		return lastCodeString != null && lastCodeString.contains(infoCode);
	}

	/**
	 * Shows the connection-error alert only when the user setting enables that prompt. errorCode
	 * is not used, and any failure is swallowed.
	 */
	@Override
	protected void onConnectionError(int errorCode) {
		try {
			if (SessionManager.getInstance().getUserSetting()
					.PriceConnectionErrorPromptEnabled()) {
				AppUtils appUtils = AppUtils.getInstance();
				ExtendedApplication.getInstance();
				appUtils.showAlertResId(
						ExtendedApplication.getContext(),
						hk.com.lanberel.leegos.trade.R.string.alert_price_connectionerror);
			}

		} catch (Throwable t) {

		}
	}

	/**
	 * Moves a raw tag into the reserved key range by its size: below 10 it adds 9990 (tag 5 →
	 * 9995), below 100 it adds 99900 (tag 28 → 99928), and otherwise it adds 999000 (tag 128 →
	 * 999128).
	 */
	public String getTagValue(HashMap<Integer, String> quoteDict, Integer key) {
		if (key < 10) {
			return quoteDict.get(new Integer(key + 9990));
		} else if (key < 100) {
			return quoteDict.get(new Integer(key + 99900));
		} else {
			return quoteDict.get(new Integer(key + 999000));
		}
	}
	
	/**
	 * Splits on "@" into pieces and each piece on ",". A piece with exactly three parts gets a new
	 * ReservedHolder, and any other piece gets null, so positions line up with the input.
	 * "a,b,c@d,e" gives [holder, null]. split drops trailing empty pieces.
	 */
	public static ReservedHolder[] parseReservedHolders(String rawString)
    {
        int index;
        String[] holderArray = rawString.split("\\@");
        ArrayList<ReservedHolder> holderList = new ArrayList<ReservedHolder>();
        for (index = 0; index<holderArray.length; index++)
        {
            String rawHolder = holderArray[index];

            ReservedHolder holder = null;
            if (rawHolder != null)
            {
                String[] holderData = rawHolder.split("\\,");
                if (holderData.length == 3)
                {
                    holder = new ReservedHolder();
                }
            }
            holderList.add(holder);
        }
        return holderList.toArray(new ReservedHolder[holderList.size()]);
    }

	/**
	 * The source is not used, and the whole array is handled as one line. A null array is ignored.
	 */
	@Override
	public void onData(byte[] data, String source) {
		if (data != null) {
			onMessageReceived(data, 0, data.length);
		}
	}

	/**
	 * Posts a status message (1003, arg2 1, no payload) once for callback and once for
	 * secondCallback, whichever of them are set. message and code are not passed on.
	 */
	@Override
	public void onStatus(String message, int code) {
		if (callback != null) {
			Message msg = new Message();
			msg.arg1 = 0;
			msg.arg2 = 1;
			msg.obj = null;
			msg.what = 1003;
			uiHandler.sendMessage(msg);
		}
		if (secondCallback != null) {
			Message msg = new Message();
			msg.arg1 = 0;
			msg.arg2 = 1;
			msg.obj = null;
			msg.what = 1003;
			uiHandler.sendMessage(msg);
		}
	}

}
