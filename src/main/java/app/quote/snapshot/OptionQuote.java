/*
 * Option snapshot that keeps the book two ways. Levels 2 to 5 are int fields read by the numbered
 * getters, while the bid and offer OrderLevel arrays are returned whole by getBid and getOffer.
 * Level 1 comes from the inherited fields and the hand count from hand3. It also holds auction
 * price and quantity, previous position, previous JieSuan price and a trading phase.
 */
package app.quote.snapshot;

import app.quote.level.OrderLevel;

public class OptionQuote extends QuoteSnapshot {

    private int buyCount2;
    private int buyCount3;
    private int buyCount4;
    private int buyCount5;
    private int buyPrice2;
    private int buyPrice3;
    private int buyPrice4;
    private int buyPrice5;
    private int sellCount2;
    private int sellCount3;
    private int sellCount4;
    private int sellCount5;
    private int sellPrice2;
    private int sellPrice3;
    private int sellPrice4;
    private int sellPrice5;

    /**
     * These fields are protected, so subclasses and classes in the same package can fill them
     * directly.
     */
    protected int autionPrice;
    protected float autionQty;
    protected OrderLevel[] bid;
    protected OrderLevel[] offer;
    protected float prePosition;
    protected int hand3;
    protected char[] tradingPhase;
    protected int preJieSuanPrice;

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
     * Reads the int field, not bid[1], so the two can hold different values.
     */
    public int getBuyCount2() {
        return buyCount2;
    }

    public int getBuyCount3() {
        return buyCount3;
    }

    public int getBuyCount4() {
        return buyCount4;
    }

    public int getBuyCount5() {
        return buyCount5;
    }

    public int getBuyPrice2() {
        return buyPrice2;
    }

    public int getBuyPrice3() {
        return buyPrice3;
    }

    public int getBuyPrice4() {
        return buyPrice4;
    }

    public int getBuyPrice5() {
        return buyPrice5;
    }

    /**
     * Returns hand3, so the inherited hand field and setHand have no effect on this value.
     */
    @Override
    public int getHand() {
        return hand3;
    }

    /**
     * Fixed 132 bytes.
     */
    @Override
    public int getLength() {
        return 132;
    }

    public OrderLevel[] getOffer() {
        return offer;
    }

    public int getPreJieSuanPrice() {
        return preJieSuanPrice;
    }

    public float getPrePosition() {
        return prePosition;
    }

    public int getSellCount2() {
        return sellCount2;
    }

    public int getSellCount3() {
        return sellCount3;
    }

    public int getSellCount4() {
        return sellCount4;
    }

    public int getSellCount5() {
        return sellCount5;
    }

    public int getSellPrice2() {
        return sellPrice2;
    }

    public int getSellPrice3() {
        return sellPrice3;
    }

    public int getSellPrice4() {
        return sellPrice4;
    }

    public int getSellPrice5() {
        return sellPrice5;
    }

    /**
     * Returns the array itself, so changes a caller makes to it show through later reads.
     */
    public char[] getTradingPhase() {
        return tradingPhase;
    }

}
