/*
 * Pairs a security code with a date as one request item, the form StockDetailRequest sends, whose
 * declared length is 16 bytes whatever the protocol type.
 */
package app.quote.model;

import app.protocol.SecurityCode;
import app.protocol.SizedElement;

public class CodeDate implements SizedElement {
	private SecurityCode codeInfo;
	private long date;

	public SecurityCode getCodeInfo() {
		return codeInfo;
	}

	public long getM_ldate() {
		return date;
	}

	public void setCodeInfo(SecurityCode codeInfo) {
		this.codeInfo = codeInfo;
	}

	public void setM_ldate(long date) {
		this.date = date;
	}

	@Override
	public int getLength() {
		return 16;
	}
}
