package hk.com.lanberel.xml.model;

import app.protocol.SecurityCode;

import java.io.Serializable;

/**
 * The product a chart shows: its quote-protocol code, name, last price, previous close and change
 * percent text.
 */
public class LanberelStock implements Serializable {

	private SecurityCode codeInfo;
	private String stockName = "";
	private float newPrice;
	private float prevClosePrice;
	private String anyPersent;

	public LanberelStock(SecurityCode codeInfo) {
		this.codeInfo = codeInfo;
	}

	public SecurityCode getCodeInfo() {
		return codeInfo;
	}

	public void setCodeInfo(SecurityCode codeInfo) {
		this.codeInfo = codeInfo;
	}

	/** The code of codeInfo, or "" before it is set. */
	public String getCode() {
		return codeInfo == null ? "" : codeInfo.getCode();
	}

	/** The code type of codeInfo, or 0 before it is set. */
	public int getCodeType() {
		return codeInfo == null ? 0 : codeInfo.getCodeType();
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName == null ? "" : stockName;
	}

	public float getNewPrice() {
		return newPrice;
	}

	public void setNewPrice(float newPrice) {
		this.newPrice = newPrice;
	}

	public float getPrevClosePrice() {
		return prevClosePrice;
	}

	public void setPrevClosePrice(float prevClosePrice) {
		this.prevClosePrice = prevClosePrice;
	}

	public void setAnyPersent(String anyPersent) {
		this.anyPersent = anyPersent;
	}
}
