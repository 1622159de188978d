/*
 * Wraps one QuoteSnapshot together with its SecurityCode and TradeStatus, and computes the packet
 * length from the snapshot.
 */
package app.quote.snapshot;

import app.protocol.SecurityCode;
import app.protocol.TradeStatus;

public class QuotePacket {

    private QuoteSnapshot data;

    protected int headerLength = 0;

    private SecurityCode codeInfo;

    private TradeStatus otherData;

    public SecurityCode getCodeInfo() {
        return codeInfo;
    }

    public QuoteSnapshot getData() {
        return data;
    }

    /**
     * Adds headerLength, 8 and the snapshot's own length, so a StockQuote with headerLength 0
     * gives 0 + 8 + 136 = 144. data must be set first through setRealTimeData, or this throws
     * NullPointerException.
     */
    public int getLength() {
        return headerLength + 8 + data.getLength();
    }

    public TradeStatus getOtherData() {
        return otherData;
    }

    public void setCodeInfo(SecurityCode codeInfo) {
        this.codeInfo = codeInfo;
    }

    public void setOtherData(TradeStatus otherData) {
        this.otherData = otherData;
    }

    public void setRealTimeData(QuoteSnapshot data) {
        this.data = data;
    }

}
