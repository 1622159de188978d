/*
 * Market breadth figures held by IndexBundle: rise and fall counts and trends, lead, adl, two
 * total stock counts and a type, stored as int or short. Its byte length depends on the protocol
 * type.
 */
package app.quote.snapshot;

import client.config.ClientConfig;

public class MarketBreadth extends QuoteSnapshot {

    private int adl;
    private short fallCount;
    private short fallTrend;
    private short lead;
    private short riseCount;
    private short riseTrend;
    private int totalStock;
    private short totalStock2;
    private short type;

    public int getAdl() {
        return adl;
    }

    public short getFallCount() {
        return fallCount;
    }

    public short getFallTrend() {
        return fallTrend;
    }

    public short getLead() {
        return lead;
    }

    /**
     * 88 bytes when the protocol type is 0x40, otherwise 80, and this is checked on each call.
     */
    @Override
    public int getLength() {
        if ((ClientConfig.getInstance().getProtocolType() == 0x40)) {
            return 88;
        }
        return 80;
    }

    public short getRiseCount() {
        return riseCount;
    }

    public short getRiseTrend() {
        return riseTrend;
    }

    public int getTotalStock() {
        return totalStock;
    }

    public short getTotalStock2() {
        return totalStock2;
    }

    public short getType() {
        return type;
    }

}
