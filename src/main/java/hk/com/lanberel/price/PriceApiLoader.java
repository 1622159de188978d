/*
 * Singleton price streaming manager that takes its price token from the user setting's alternate
 * price API token. It accepts a callback only when that API is reported as supported, and its
 * login request uses message format 101 and is returned only when valid.
 */
package hk.com.lanberel.price;

import java.util.HashMap;

public class PriceApiLoader extends PriceStreamingManager {
	
	private final static PriceApiLoader INSTANCE = new PriceApiLoader ();
	
	private PriceApiLoader () {
	}
	
	public static PriceApiLoader getInstance () {
		return INSTANCE;
	}

	@Override
	public HashMap<Integer, String> getCachedTable (final String marketCode, final String stockCode) {
		// Cache keys join the market and stock codes, e.g. HK and 00700 give HK:00700.
		String key = String.format("%s:%s", marketCode, stockCode); 
		return cachedQuotes.get (key);
		
	}

	public boolean isCacheReady (final String key) {
		return cachedQuotes.get (key) != null;
	}
	
	@Override
	protected String readPriceToken () {
		return SessionManager.getInstance().getUserSetting().AlternatePriceAPIInfoToken();
	}
	
	@Override
	public PriceLoginRequest getPriceLoginRequestMessage () {
		PriceLoginRequest packet = new PriceLoginRequest ();
		packet.messageFormat = 101;
		packet.setPriceToken (this.readPriceToken ());
		if (packet.isValid()) {
			return packet;
		} else {
			return null;
		}
	}
	
	@Override
	public void setCallback (ResultHandler callback) {
		try {
			if (SessionManager.getInstance().getUserSetting().AlternatePriceAPIInfoSupported()) {
				super.setCallback (callback);
			}
		} catch (Throwable e) {
			// ignored
		}
		
	}
}
