/*
 * Stock snapshot that adds auction price and quantity, bid and offer OrderLevel arrays, up and
 * down prices, previous close, total buy and sell, JieSuan prices, a free int array and a trading
 * phase. Most of its overrides return the inherited fields unchanged; only getHand and
 * getNationDebtratio differ from the base.
 */
package app.quote.snapshot;

import app.quote.level.OrderLevel;

public class StockQuote extends QuoteSnapshot {

    protected int autionPrice;
    protected float autionQty;
    /**
     * Protected like the auction and JieSuan fields, so subclasses and same-package code can fill
     * them; this class has no setter for them.
     */
    protected OrderLevel[] bid;
    protected float totalLongPosition;
    protected int jieSuanPrice;
    protected int hand2;
    private long downPrice;
    private long totalSell;
    protected OrderLevel[] offer;
    private long preClose;
    protected int preJieSuanPrice;
    private int[] freeArray;
    protected char[] tradingPhase;
    private long totalBuy;
    private long upPrice;

    public int getAutionPrice() {
        return autionPrice;
    }

    public float getAutionQty() {
        return autionQty;
    }

    public OrderLevel[] getBid() {
        return bid;
    }

    /**
     * Gives the same result as the base getter; level 1 is not read from bid[0].
     */
    @Override
    public long getBuyCount1() {
        return this.buyCount1;
    }

    @Override
    public int getBuyPrice1() {
        return buyPrice1;
    }

    public long getDownPrice() {
        return downPrice;
    }

    public int[] getFreeArray() {
        return freeArray;
    }

    /**
     * Returns hand2, so setHand, which writes the inherited hand field, does not change this
     * value.
     */
    @Override
    public int getHand() {
        return hand2;
    }

    /**
     * The int field is widened to long on return.
     */
    public long getJieSuanPrice() {
        return jieSuanPrice;
    }

    @Override
    public int getLength() {
        return 136;
    }

    @Override
    public int getMaxPrice() {
        return maxPrice;
    }

    @Override
    public int getMinPrice() {
        return minPrice;
    }

    /**
     * Always 0, whatever the inherited nationDebtratio holds.
     */
    @Override
    public int getNationDebtratio() {
        return 0;
    }

    @Override
    public int getNewPrice() {
        return newPrice;
    }

    public OrderLevel[] getOffer() {
        return offer;
    }

    @Override
    public int getOpen() {
        return open;
    }

    public long getPreClose() {
        return preClose;
    }

    public int getPreJieSuanPrice() {
        return preJieSuanPrice;
    }

    @Override
    public long getSellCount1() {
        return sellCount1;
    }

    @Override
    public int getSellPrice1() {
        return sellPrice1;
    }

    @Override
    public long getTotal() {
        return total;
    }

    @Override
    public float getTotalAmount() {
        return totalAmount;
    }

    public long getTotalBuy() {
        return totalBuy;
    }

    public float getTotalLongPosition() {
        return totalLongPosition;
    }

    public long getTotalSell() {
        return totalSell;
    }

    public char[] getTradingPhase() {
        return tradingPhase;
    }

    public long getUpPrice() {
        return upPrice;
    }

    public void setDownPrice(long downPrice) {
        this.downPrice = downPrice;
    }

    /**
     * Keeps the caller's array rather than a copy, so later changes to it show through
     * getFreeArray.
     */
    public void setFreeArray(int[] freeArray) {
        this.freeArray = freeArray;
    }

    public void setPreClose(long preClose) {
        this.preClose = preClose;
    }

    public void setTotalBuy(long totalBuy) {
        this.totalBuy = totalBuy;
    }

    /**
     * Writes only totalSell; despite the parameter name, the inherited sellCount1 is left
     * unchanged.
     */
    public void setTotalSell(long sellCount1) {
        this.totalSell = sellCount1;
    }

    public void setUpPrice(long upPrice) {
        this.upPrice = upPrice;
    }

}
