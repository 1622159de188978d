/*
 * Turns raw price-feed lines into maps keyed by tag, batches delayed quote requests, and loads and
 * saves the user's watchlist setting through a web API. The singleton is built after the tag
 * constants, and its constructor fills tagToFieldMap, which parseQuoteLine uses to map incoming
 * tag numbers to the base class's field keys. Ask and bid level tags are merged into per-code
 * ten-slot order book caches instead. queueMessage holds back delayed non-ranking messages in
 * pendingCodes until a 100 ms timer sends them as one message. A successful CMLO login reply
 * starts getUserSettingFromWebApi, whose JSON reaches WatchlistManager through
 * handleSettingPayload, and SaveSettingTask posts the watchlist back.
 */
package hk.com.lanberel.price;

import android.os.AsyncTask;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.util.DzhiEntitlementManager;
import hk.com.lanberel.util.HttpClient;
import hk.com.lanberel.util.WatchlistManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The Integer tag constants are the numeric tag ids of the feed's fields; parseQuoteLine compares
 * parsed tags against them and the constructor maps them to field keys.
 */
public class PriceFeedManager extends PriceStreamingManager {
	public static Integer nameTag = 11;
	public static Integer openTag = 13;
	public static Integer closeTag = 10;
	public static Integer highTag = 12;
	public static Integer upTag = 25;
	public static Integer volumeTag = 125;
	public static Integer turnoverTag = 145;
	public static Integer bidPriceTag = 22;
	public static Integer askPriceTag = 23;
	public static Integer askQtyTag = 21;
	public static Integer bidQtyTag = 4;
	public static Integer bidPreviousTag = 3;
	public static Integer higTag = 29;
	public static Integer percentageTag = 24;
	public static Integer lotSizeTag = 28;
	public static Integer statusTag = 60;
	public static Integer sessionTag = 128;
	public static Integer tradeTag = 26;
	public static Integer depthTag = 131;
	public static Integer timeTag = 1;
	public static Integer bidLevelTag = 8;
	public static Integer askLevelTag = 7;
	public static Integer sourceTag = 66;
	public static Integer feedTag = 210;
	public static Integer quoteTag = 18;
	public static Integer exchangeTag = 17;
	// Raw tags read through getValue/getTagValue: the English name, the local-language name and
	// the dividend per share (lotSizeTag carries the earnings per share).
	public static Integer changeTag = nameTag;
	/**
	 * Each alias takes the Integer held by its source constant when the class initialises;
	 * assigning the source constant later does not change the alias.
	 */
	public static Integer localNameTag = higTag;
	public static Integer changePercentTag = upTag;

	// Created after the tag constants, which the constructor reads
	private static final PriceFeedManager instance = new PriceFeedManager();

	/**
	 * The constructor is private, so this eagerly created object is the only instance.
	 */
	public static PriceFeedManager getInstance() {
		return instance;
	}

	/**
	 * Replaced each time a delayed code arrives after the previous timer is cancelled, so only the
	 * newest timer's task is meant to run.
	 */
	Timer delayTimer;
	/**
	 * Codes waiting for the timer; both queueMessage and runDelayedRequest lock on this list while
	 * touching it.
	 */
	ArrayList<String> pendingCodes = new ArrayList<String>();

	/**
	 * Joins the pending codes with '^' and trims the trailing one, so ["A","B"] gives "A^B^" and
	 * then "A^B". The list must not be empty, since setLength(-1) throws; runDelayedRequest checks
	 * this before calling.
	 */
	private String buildCodeString() {
		StringBuilder sb = new StringBuilder();
		for (String c : pendingCodes) {
			sb.append(c).append("^");
		}
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Builds a GET URL from the web API domain plus the getsetting path. Username and entitlement
	 * go through encodeQueryValue, while channel "M" and type "WL" are fixed.
	 */
	private String buildUserSettingUrl() {
		String DOMAIN = SessionManager.getInstance().getUserSetting().WebAPIDataServerDomain();
		String urlPattern = "%s%s";
		String urlPath = String.format(urlPattern, DOMAIN, "/api/UserProfile/getsetting");
		String urlFormat = "%s?username=%s&session=%s&channel=%s&type=%s";
		String requestUrl = String.format(urlFormat, urlPath, encodeQueryValue(DzhiEntitlementManager.getInstance().getUsername()),
				encodeQueryValue(DzhiEntitlementManager.getInstance().entitlement), "M", "WL");
		return requestUrl;
	}

	/**
	 * Returns as soon as the request is handed to HttpClient. Network failures are ignored,
	 * non-success replies throw inside the callback, and parse errors are only printed, so the
	 * watchlist stays unchanged in all three cases.
	 */
	public void getUserSettingFromWebApi() {
		String requestUrl;
		try {

			requestUrl = buildUserSettingUrl();
			HttpClient hc = HttpClient.getInstance();
			hc.get(requestUrl, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {

				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// The response is closed before throwing so its connection is released.
					if (!response.isSuccessful()) {
						response.close();
						throw new IOException("Unexpected code " + response);
					}

					try {
						// The body is decoded as UTF-8 and the whole object is passed to
						// handleSettingPayload.
						JSONObject jo = new JSONObject(new String(response.body().bytes(), "UTF-8"));
						handleSettingPayload(jo);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public PriceLoginRequest getPriceLoginRequestMessage() {
		// Callers get null unless both username and password are non-null; the entitlement is
		// copied as it stands, even when null.
		if ((DzhiEntitlementManager.getInstance().getUsername() != null)
				&& (DzhiEntitlementManager.getInstance().getPassword() != null)) {
			PriceLoginRequest msg = new PriceLoginRequest();
			msg.messageFormat = 102;

			msg.secondaryCode = DzhiEntitlementManager.getInstance().entitlement;
			msg.userId = DzhiEntitlementManager.getInstance().getUsername();
			msg.password = DzhiEntitlementManager.getInstance().getPassword();
			return msg;
		}
		return null;
	}

	@Override
	public void queueMessage(PriceMessage msg) {
		// Format 102 is set on the object returned by copy(), not on msg itself.
		PriceMessage nextMsg = msg.copy();
		nextMsg.setMessageFormat(102);
		nextMsg.isValid();
		if (nextMsg instanceof DelayedPriceMessage) {
			DelayedPriceMessage delayed = (DelayedPriceMessage) nextMsg;
			// Only delayed messages that are not ranking requests are batched; every other
			// message, including any that is not a DelayedPriceMessage, goes straight to
			// super.queueMessage.
			if (delayed.getDelayed() && (!delayed.isRankingRequestMessage())) {
				// Collect delayed codes and send them together once no new one arrives for 100 ms
				synchronized (pendingCodes) {
					pendingCodes.add(delayed.getCodeString());
				}

				try {
					// Cancelling restarts the 100 ms wait on each new code: codes arriving at 0,
					// 50 and 120 ms are sent together at about 220 ms.
					if (delayTimer != null) {
						delayTimer.cancel();
						delayTimer.purge();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}

				delayTimer = new Timer();
				delayTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						runDelayedRequest();
					}
				}, 100L);
				// Nothing is sent now; runDelayedRequest sends the batched codes when the timer
				// fires.
				return;
			}

		}
		super.queueMessage(nextMsg);
	}

	/**
	 * Rewrites one "level,qty,x" entry as "qty,0.1,x" in slot level-1 of cache, so "3,5k,2" puts
	 * "5000,0.1,2" in cache[2]. With precheck true nothing is written. A short entry or a level
	 * outside 1 to 10 throws inside the try, is printed and leaves cache unchanged.
	 */
	public void convertToOldOrderBookFormat(boolean precheck, String order, String[] cache) {
		if (!precheck) {
			try {
				String[] q = order.split(",");
				// Quantities such as "5k" are expanded to 5000
				boolean lastChar = q[1].endsWith("k")  || q[1].endsWith("K");
				if(lastChar){
					try {
						String k = q[1].substring(0, q[1].length()-1);
						// If the part before 'k' is not an integer, the error is printed and the
						// original quantity text is kept.
						q[1] = String.format("%d", Integer.parseInt(k)*1000);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				
				}
				 
				String temp = String.format("%s,0.1,%s", q[1], q[2]);
				cache[(Integer.parseInt(q[0]) - 1)] = temp;
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Field "c" holds the watchlist as a JSON string, so it is parsed a second time before
	 * WatchlistManager reads it. Any failure, including a missing "c", returns false without a
	 * log.
	 */
	public boolean handleSettingPayload(JSONObject jo) {
		try {

			String w = jo.getString("c");
			JSONObject pos = new JSONObject(w);

			WatchlistManager.getInstance().parseWatchlistFromJson(pos);

			return true;

		} catch (Throwable e) {
		}
		return false;
	}

	@Override
	HashMap<Integer, String> parseQuoteLine(String p) {
		String defaultCheck = null;
		if (p == null) {
			return null;
		}
		try {
			HashMap dxsHashMap = new HashMap<Integer, String>();
			// Fields are split on the FS control character. t[0] holds the message type and market,
			// t[1] the code, and later fields hold tag/value pairs.
			String[] t = p.split("[\\u001C]");

			if (t.length < 3) {
				return null;
			}
			if (t[2].equals("PRO_CHG")) {
				return null;
			}

			if (t[0].length() < 2) {
				return null;
			}

			defaultCheck = t[0].substring(0, 2);

			// For quote lines, n[1] from splitKeyValue on the first field is used as the market.
			if (defaultCheck.equals("RD") || defaultCheck.equals("RS") || defaultCheck.equals("UD")) {
				String[] n = splitKeyValue(t[0]);

				if (n == null) {
					return null;
				}

				// A '*' in the code part marks a delayed quote
				if (t[1].indexOf('*') != -1) {
					dxsHashMap.put(KEY_QUOTE_TYPE, "QUOTE_DLY");
					t[1] = t[1].replace("*", "");
				} else {
					dxsHashMap.put(KEY_QUOTE_TYPE, "QUOTE");
				}

				dxsHashMap.put(KEY_CODE, t[1]);
				dxsHashMap.put(KEY_MARKET, n[1]);
				String seqCodeTag = null;
				String[] temp;

				// The key is "market:code", taken after '*' is stripped, so delayed and real-time
				// quotes for a code share one order book cache.
				seqCodeTag = String.format("%s:%s", n[1], t[1]);

				int len = t.length;

				// Each field is handled inside its own try, so a malformed field is printed and
				// skipped while the remaining fields are still parsed.
				for (int i = 2; i < len; i++) {

					try {
						if (t[i].length() > 0) {
							temp = splitKeyValue(t[i]);
							if (temp != null) {
								if (temp[1].length() > 0) {

									try {
										// Tag 167 on the LANBEREL:SYS key carries a service token
										// for the user setting; the whole line then returns null,
										// so no quote update is made from it.
										if ((seqCodeTag.equals("LANBEREL:SYS")) && (temp[0].equals("167"))) {
											SessionManager.getInstance().getUserSetting().updateLanberelFDServiceV2TokenFromPriceFeed(temp[1]);
											return null;
										}
									} catch (Throwable e) {

									}
									// Tags that this check rejects for the market are dropped
									// entirely, including their 999-prefixed copy.
									if (SessionManager.getInstance().getUserSetting().PriceQuoteTagFilteredForExchange(n[1], temp[0])) {

										// Mapped tags are stored under the base class field key;
										// the level tags are not in the map and are handled below.
										Integer tagKey = tagToFieldMap.get(temp[0]);
										if (tagKey != null) {

											dxsHashMap.put(tagKey, temp[1]);

										} else {
											if (Integer.parseInt(temp[0]) == askLevelTag) {
												

												// Only values starting with "0|" are merged, and
												// that prefix is cut from the first '@' entry. For
												// example, "0|1,200,3@2,5k,1" sets slots 0 and 1 to
												// "200,0.1,3" and "5000,0.1,1". Other slots keep
												// values from earlier lines because the cache array
												// persists for this market and code.
												if (temp[1].startsWith("0|")) {
													String[] askArray = getCacheArray(seqCodeTag, 0);
													String[] arr = temp[1].split("@");
													for (int serial = 0; serial < arr.length; serial++) {

														if (serial == 0) {
															arr[serial] = arr[serial].substring(2);

														}
														convertToOldOrderBookFormat(false, arr[serial], askArray);
													}
													dxsHashMap.put(KEY_ASK_ORDER_BOOK, joinWithAt(askArray));

												}
												
											}

											if (Integer.parseInt(temp[0]) == bidLevelTag) {

												if (temp[1].startsWith("0|")) {
													String[] bidArray = getCacheArray(seqCodeTag, 1);
													String[] arr = temp[1].split("@");

													for (int serial = 0; serial < arr.length; serial++) {
														if (serial == 0) {
															arr[serial] = arr[serial].substring(2);
														}
														convertToOldOrderBookFormat(false, arr[serial], bidArray);
													}
													dxsHashMap.put(KEY_BID_ORDER_BOOK, joinWithAt(bidArray));
												}

												}

										}

										// The raw value is also kept under the tag prefixed with 999
										dxsHashMap.put(
												Integer.parseInt(String.format("999%s", temp[0])),
												temp[1]);

									}
								} else {
									// An empty value is stored under the plain tag number as
									// PriceQuoteDefaultEmptyString; this branch skips the exchange
									// filter and the 999 copy.
									dxsHashMap.put(Integer.parseInt(temp[0]),
											SessionManager.getInstance().getUserSetting().PriceQuoteDefaultEmptyString);
								}
							}
						}

					} catch (Throwable e) {
						e.printStackTrace();
					}

				}

			} else {

				// In a login reply, t[1] holds the status and the optional t[3] and t[4] hold
				// key/value fields.
				if (t[0].equals("CMLO")) {

					String[] ssid = null;
					String[] uid = null;
					if (t.length > 3) {
						ssid = splitKeyValue(t[3]);
					}

					if (t.length > 4) {
						uid = splitKeyValue(t[4]);
					}

					boolean errorLogin = false;

					if (t[1].equals("OK")) {

						// The entitlement and uid are taken only when their keys match these fixed
						// ids.
						if (ssid != null && ssid[0].equals("888880")) {
							DzhiEntitlementManager.getInstance().entitlement = ssid[1];
						}

						if (uid != null && uid[0].equals("888881")) {
							SessionManager.getInstance().setUid(uid[1]);

						}

						DzhiEntitlementManager.getInstance().markCheckedOk();

						// The setting fetch starts only after the entitlement check is marked OK.
						getUserSettingFromWebApi();

					} else if (t[1].equals("QUOTEDENY")) {
						// Each failure status passes its own code to showLoginError; an
						// unrecognised status falls to code 0 below.
						DzhiEntitlementManager.getInstance().showLoginError(0);
						errorLogin = true;
					} else if (t[1].equals("NETERROR")) {
						DzhiEntitlementManager.getInstance().showLoginError(1);
						errorLogin = true;
					} else if (t[1].startsWith("AUTHIVNOTMATCH")) {
						DzhiEntitlementManager.getInstance().showLoginError(2);
						errorLogin = true;
					} else if (t[1].startsWith("AUTHFAILED")) {
						DzhiEntitlementManager.getInstance().showLoginError(3);
						errorLogin = true;
					} else if ((t[1].startsWith("KICKOUT"))) {

						// A KICKOUT counts as an error only when t[2] names the current user and
						// ssid[1] differs from the current entitlement.
						String usernameLogin = DzhiEntitlementManager.getInstance().getUsername();
						String entitlementLogin = DzhiEntitlementManager.getInstance().entitlement;
						if (usernameLogin.equals(t[2])) {
							if (!entitlementLogin.equals(ssid[1])) {
								DzhiEntitlementManager.getInstance().showLoginError(10001);
								errorLogin = true;
							}
						}
					} else {

						DzhiEntitlementManager.getInstance().showLoginError(0);
						errorLogin = true;

					}

					// Every error status resets the entitlement manager's state.
					if (errorLogin) {

						DzhiEntitlementManager.getInstance().reset();
					}

				}

			}
			// The stamp uses the device's local time with an English locale, and a new formatter
			// is made for each call.
			String dtFormat = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat dateFormat = new SimpleDateFormat(dtFormat, Locale.ENGLISH);
			Date date = new Date();
			dxsHashMap.put(KEY_UPDATE_TIME, dateFormat.format(date));

			return dxsHashMap;
		} catch (Throwable e) {
			return null;
		}

	}

	
	/**
	 * Returns "" when the join throws instead of passing the exception on.
	 */
	public String joinWithAt(String[] lines){
		try {
			return TextUtils.join("@", lines);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Runs on the Timer's thread. The codes are taken and cleared under the lock, so codes added
	 * later wait for the next timer. It calls super.queueMessage directly because the override
	 * would batch this delayed message again.
	 */
	private void runDelayedRequest() {
		DelayedPriceMessage m = new DelayedPriceMessage();
		m.messageFormat = 102;
		m.setDelayed(true);
		m.setRankingRequestMessage(false);
		String codes;
		synchronized (pendingCodes) {
			if (pendingCodes.isEmpty()) {
				return;
			}
			codes = buildCodeString();
			pendingCodes.clear();
		}
		m.setCodeString(codes);

		m.isValid();
		super.queueMessage(m);
	}

	/**
	 * Creates a ten-slot array on first use for a key and stores it. Callers get the stored array,
	 * so writes made through it persist between lines. Input 0 selects the ask cache, 1 the bid
	 * cache, and any other value returns null.
	 */
	protected String[] getCacheArray(String seqCodeTag, int input) {
		String[] cache = null;
		if (input == 0) {
			cache = levelOneCache.get(seqCodeTag);
			if (cache == null) {
				cache = new String[10];
			}
			levelOneCache.put(seqCodeTag, cache);
		} else if (input == 1) {
			cache = levelTwoCache.get(seqCodeTag);
			if (cache == null) {
				cache = new String[10];
			}
			levelTwoCache.put(seqCodeTag, cache);
		}
		return cache;
	}
	/**
	 * Ask (levelOneCache) and bid (levelTwoCache) order books, keyed by "market:code".
	 */
	private HashMap<String, String[]> levelOneCache = new HashMap<String, String[]>();
	private HashMap<String, String[]> levelTwoCache = new HashMap<String, String[]>();
	/**
	 * Keys are the tag constants as decimal strings because parsed tags arrive as text.
	 */
	private HashMap<String, Integer> tagToFieldMap = new HashMap<String, Integer>();

	

	/**
	 * The field initialisers above run before this body, so the map already exists. feedTag and
	 * statusTag both map to KEY_STATUS, so whichever appears later in a line wins.
	 */
	private PriceFeedManager() {

					
		tagToFieldMap.put(timeTag + "", PriceStreamingManager.KEY_TIME);
		tagToFieldMap.put(percentageTag + "", PriceStreamingManager.KEY_PERCENTAGE);
		tagToFieldMap.put(sourceTag + "", PriceStreamingManager.KEY_SOURCE);

		tagToFieldMap.put(askQtyTag + "", PriceStreamingManager.KEY_ASK_QTY);
		tagToFieldMap.put(bidPriceTag + "", PriceStreamingManager.KEY_BID_PRICE);
		tagToFieldMap.put(askPriceTag + "", PriceStreamingManager.KEY_ASK_PRICE);

		tagToFieldMap.put(bidPreviousTag + "", PriceStreamingManager.KEY_BID_PREVIOUS);
		tagToFieldMap.put(bidQtyTag + "", PriceStreamingManager.KEY_BID_QTY);
		tagToFieldMap.put(tradeTag + "", PriceStreamingManager.KEY_TRADE);

		tagToFieldMap.put(highTag + "", PriceStreamingManager.KEY_HIGH);
		tagToFieldMap.put(openTag + "", PriceStreamingManager.KEY_OPEN);

		tagToFieldMap.put(turnoverTag + "", PriceStreamingManager.KEY_TURNOVER);
		tagToFieldMap.put(depthTag + "", PriceStreamingManager.KEY_DEPTH);
		tagToFieldMap.put(closeTag + "", PriceStreamingManager.KEY_CLOSE);
		tagToFieldMap.put(nameTag + "", PriceStreamingManager.KEY_NAME);

		tagToFieldMap.put(quoteTag + "", PriceStreamingManager.KEY_QUOTE);
		tagToFieldMap.put(exchangeTag + "", PriceStreamingManager.KEY_EXCHANGE);
		tagToFieldMap.put(feedTag + "", PriceStreamingManager.KEY_STATUS);
		tagToFieldMap.put(statusTag + "", PriceStreamingManager.KEY_STATUS);

	}

	/**
	 * Posts the watchlist string given as the first argument. The target URL is fixed when the
	 * task object is constructed, and the result is the response body or "Failed".
	 */
	public static class SaveSettingTask extends AsyncTask<String, Void, String> {
		String serverDomain = SessionManager.getInstance().getUserSetting().WebAPIDataServerDomain();
		private String saveSettingUrl = ExtendedApplication.resolveUrl(String.format("%s%s", serverDomain, "/api/UserProfile/savesetting"));

		@Override
		protected String doInBackground(String... arg0) {
			String res = "";
			try {
				URL url;
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("username", DzhiEntitlementManager.getInstance().getUsername());
				params.put("session", DzhiEntitlementManager.getInstance().entitlement);
				params.put("type", "WL");
				params.put("channel", "M");
				params.put("c", arg0[0]);
				// The parameters sit in a HashMap, so their order in the body is unspecified; each
				// non-null value is URL-encoded as UTF-8.
				Iterator entries = params.entrySet().iterator();
				String result = "";
				while (entries.hasNext()) {
					Map.Entry thisEntry = (Map.Entry) entries.next();
					String key = (String) thisEntry.getKey();
					String value = (String) thisEntry.getValue();
					if (value != null) {
						value = URLEncoder.encode(value, "UTF-8");
					}
					result = result + "&" + key + "=" + value;
				}

				// Drop the leading "&"
				String parameter = result.substring(1);
				HttpURLConnection conn = null;
				try {
					url = new URL(saveSettingUrl);
					// Open connection
					conn = (HttpURLConnection) url.openConnection();
					// Both the connect and read waits are 15 seconds.
					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

					conn.setDoInput(true);
					conn.setDoOutput(true);

					OutputStream outputStream = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

					if (parameter != null) {
						// Send arguments
						writer.write(parameter);
						writer.flush();
						writer.close();
						outputStream.close();
						// Get HTTP code
						int responseCode = conn.getResponseCode();

						// A non-200 reply returns an empty string, while an exception returns
						// "Failed".
						if (responseCode == HttpURLConnection.HTTP_OK) {// 200
							BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
							String line = null;
							while ((line = reader.readLine()) != null) {

								res += line;
							}

						}
					}

					conn.disconnect();
					return res;

				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}

			} catch (Throwable e) {
				e.printStackTrace();
			}
			return "Failed";

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
	}
}
