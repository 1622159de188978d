/*
 * Callback interface for connection readiness, for XML request responses with the current retry
 * count, and for per-message progress counts.
 */
package hk.com.lanberel.price;

import hk.com.lanberel.xml.model.XMLApiResponseMessage;

public interface ConnectionListener {

	public void onReady();

	public void onResponse2(XmlRequestMessage requestMessage,
			XMLApiResponseMessage responseMessage, int currentRetry);

	public void onMessageProgress(PriceMessage messageBase, int currentSuccess, int total);

}
