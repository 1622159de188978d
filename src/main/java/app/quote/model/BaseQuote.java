/*
 * Holds a quote's latest price and cumulative volume, and getLength reads ClientConfig on each
 * call to give the wire size: 12 bytes under protocol type 64 and 8 otherwise.
 */
package app.quote.model;

import client.config.ClientConfig;

public class BaseQuote {
	private long newPrice;
	private long total;

	public static int getLength() {
		if (ClientConfig.getInstance().getProtocolType() == 64) {
			return 12;
		} else {
			return 8;
		}
	}

	public long getNewPrice() {
		return newPrice;
	}

	public long getTotal() {
		return total;
	}

	public void setNewPrice(long d) {
		newPrice = d;
	}

	public void setTotal(long t) {
		total = t;
	}

	@Override
	public String toString() {
		return "price: " + newPrice + "; volume: " + total;
	}
}
