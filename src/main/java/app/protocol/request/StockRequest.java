/*
 * A quote packet, built with the fixed values 109, 5014 and 5014, that collects security codes as
 * request items. setReqCodeInfo adds one code and also passes it to setReqInfo, while
 * setReqCodeList only adds each code. getSize reports the header's size, or 0 when there is no
 * header.
 */
package app.protocol.request;

import app.market.quote.QuotePacket;
import app.protocol.SecurityCode;
import app.protocol.SizedElement;

import java.util.List;

public class StockRequest extends QuotePacket {
	private RequestHeader reqHeader;

	public StockRequest() {
		super(109, 5014, 5014);
	}

	public int getSize() {
		if (this.reqHeader == null) return 0;
		return this.reqHeader.getSize();
	}

	public void setReqCodeInfo(SecurityCode reqCodeInfo) {
		if (reqCodeInfo == null) return;
		
    	addReqItem((SizedElement) reqCodeInfo);
    	setReqInfo(reqCodeInfo);
	}
	
	public void setReqCodeList(List<SecurityCode> reqCodeInfoList) {
		if (reqCodeInfoList == null) return;
		
    	for (SecurityCode code : reqCodeInfoList) {
    		addReqItem((SizedElement) code);
    	}
	}

}
