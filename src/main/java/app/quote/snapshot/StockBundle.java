/*
 * Bundles a LongLevelQuote, an ExtInfo, a size and a version. Its length is 184 bytes when the
 * ClientConfig protocol type is 0x40 and 136 otherwise, checked on each call.
 */
package app.quote.snapshot;

import client.config.ClientConfig;

public class StockBundle extends QuoteSnapshot {

    private short size;
    private ExtInfo stockOther;
    private LongLevelQuote stockRealTime;
    private short version;

    @Override
    public int getLength() {
        if ((ClientConfig.getInstance().getProtocolType() == 0x40)) {
            return 184;
        }
        return 136;
    }

    public short getSize() {
        return size;
    }

    public ExtInfo getStockOther() {
        return stockOther;
    }

    public LongLevelQuote getStockRealTime() {
        return stockRealTime;
    }

    public short getVersion() {
        return this.version;
    }

}
