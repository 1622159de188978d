/*
 * Adds size, version, ext1 and stopFlag to the base price and volume, and toString includes all of
 * them. getExtLength returns 24 bytes under protocol type 64 and 20 otherwise.
 */
package app.quote.model;

import client.config.ClientConfig;

public class ExtQuote extends BaseQuote {
	private short size;
	private short version;
	private long ext1;
	private long stopFlag;

	public static int getExtLength() {
		if (ClientConfig.getInstance().getProtocolType() == 64) {
			return 24;
		} else {
			return 20;
		}
	}

	public long getExt1() {
		return ext1;
	}

	public short getSize() {
		return size;
	}

	public long getStopFlag() {
		return stopFlag;
	}

	public short getVersion() {
		return version;
	}

	@Override
	public String toString() {
		return "size:" + size + "; version:" + version + "; price: " + getNewPrice() + "; volume: " + getTotal()
				+ "; ext1: " + ext1 + "; stopFlag: " + stopFlag;
	}
}
