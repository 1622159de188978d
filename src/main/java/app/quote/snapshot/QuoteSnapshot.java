/*
 * Abstract base class for the snapshot types. It holds the best bid and offer, hand, high, low,
 * latest and open prices, total and total amount, and each subclass reports its byte size through
 * getLength. Several subclasses override getters to read their own fields instead of these.
 */
package app.quote.snapshot;

public abstract class QuoteSnapshot {

    protected long buyCount1;
    protected int buyPrice1;
    protected int hand;
    protected int maxPrice;
    protected int minPrice;
    /**
     * Starts at 0; StockQuote reports 0 whatever this holds.
     */
    protected int nationDebtratio = 0;
    protected int newPrice;
    protected int open;
    protected long sellCount1;
    protected int sellPrice1;
    protected long total;
    protected float totalAmount;

    public long getBuyCount1() {
        return buyCount1;
    }

    public int getBuyPrice1() {
        return buyPrice1;
    }

    public int getHand() {
        return hand;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public abstract int getLength();

    public int getNationDebtratio() {
        return nationDebtratio;
    }

    public int getNewPrice() {
        return newPrice;
    }

    public int getOpen() {
        return open;
    }

    public long getSellCount1() {
        return sellCount1;
    }

    public int getSellPrice1() {
        return sellPrice1;
    }

    public long getTotal() {
        return total;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public void setHand(int hand) {
        this.hand = hand;
    }

    public void setNewPrice(int newPrice) {
        this.newPrice = newPrice;
    }

    /**
     * Takes an int and widens it to the long field, so values set here stay within the int range.
     */
    public void setTotal(int total) {
        this.total = total;
    }

}
