/*
 * Bundles a MarketBreadth, an ExtInfo, a size and a version. Its length is a fixed 104 and is not
 * computed from the nested objects' own lengths.
 */
package app.quote.snapshot;

public class IndexBundle extends QuoteSnapshot {

    private MarketBreadth indexRealTime;
    private short size;
    private ExtInfo stockOther;
    private short version;

    public MarketBreadth getIndexRealTime() {
        return indexRealTime;
    }

    @Override
    public int getLength() {
        return 104;
    }

    public short getSize() {
        return size;
    }

    public ExtInfo getStockOther() {
        return stockOther;
    }

    public short getVersion() {
        return version;
    }

}
