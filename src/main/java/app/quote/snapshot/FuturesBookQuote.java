/*
 * Futures snapshot whose bid and offer sides are PriceLevel arrays with long prices and
 * quantities, alongside position, previous position, average price, JieSuan prices and an order
 * amount. It does not override the level-1 getters, so getBuyPrice1 and the others still read the
 * inherited fields rather than bid[0].
 */
package app.quote.snapshot;

public class FuturesBookQuote extends QuoteSnapshot {

    private PriceLevel[] bid;
    private long position;
    private long avgPrice;
    /**
     * Held as long here, whereas DerivativeQuote keeps its JieSuan prices as int.
     */
    private long jieSuanPrice;
    private PriceLevel[] offer;
    private long preJieSuanPrice;
    private long prevPosition;
    private long reserved;
    private long orderAmount;

    public long getAvgPrice() {
        return avgPrice;
    }

    public PriceLevel[] getBid() {
        return bid;
    }

    public long getJieSuanPrice() {
        return jieSuanPrice;
    }

    public PriceLevel[] getOffer() {
        return offer;
    }

    public long getOrderAmount() {
        return orderAmount;
    }

    public long getPosition() {
        return position;
    }

    public long getPreJieSuanPrice() {
        return preJieSuanPrice;
    }

    public long getPrevPosition() {
        return prevPosition;
    }

    public long getReserved() {
        return reserved;
    }

    public void setAvgPrice(long avgPrice) {
        this.avgPrice = avgPrice;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show through getBid.
     */
    public void setBid(PriceLevel[] bid) {
        this.bid = bid;
    }

    public void setJieSuanPrice(long jieSuanPrice) {
        this.jieSuanPrice = jieSuanPrice;
    }

    public void setOffer(PriceLevel[] offer) {
        this.offer = offer;
    }

    public void setOrderAmount(long orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setPreJieSuanPrice(long preJieSuanPrice) {
        this.preJieSuanPrice = preJieSuanPrice;
    }

    public void setPrevPosition(long prevPosition) {
        this.prevPosition = prevPosition;
    }

    public void setReserved(long reserved) {
        this.reserved = reserved;
    }

    /**
     * Fixed 136 bytes, with no protocol-type check.
     */
    @Override
    public int getLength() {
        return 136;
    }

}
