/*
 * Snapshot with up to ten bid and ten offer levels held in two OrderLevel arrays, plus position,
 * average and JieSuan prices and a trade state. Level n of each side reads array index n - 1. The
 * level-1 getters are overridden, so the book arrays answer them instead of the inherited level-1
 * fields. Its byte length depends on the protocol type from ClientConfig.
 */
package app.quote.snapshot;

import app.quote.level.OrderLevel;
import client.config.ClientConfig;

public class DerivativeQuote extends QuoteSnapshot {

    private long avgPrice;
    /**
     * Index 0 is level 1. Reading levels up to 10 needs at least ten non-null entries, otherwise
     * the getter throws.
     */
    private OrderLevel[] bid;
    private OrderLevel[] offer;
    private int hand4;
    private int jieSuanPrice;
    private long orderAmount;
    private long position;
    private int preJieSuanPrice;
    private long prevPosition;
    private long reserved;
    private byte tradeState;

    public long getAvgPrice() {
        return avgPrice;
    }

    public OrderLevel[] getBid() {
        return bid;
    }

    /**
     * Quantities are float and are cast to long, which drops the fraction, so 12.9 reads as 12.
     */
    @Override
    public long getBuyCount1() {
        return (long) this.bid[0].getQty();
    }

    public long getBuyCount10() {
        return (long) this.bid[9].getQty();
    }

    public long getBuyCount2() {
        return (long) this.bid[1].getQty();
    }

    public long getBuyCount3() {
        return (long) this.bid[2].getQty();
    }

    public long getBuyCount4() {
        return (long) this.bid[3].getQty();
    }

    public long getBuyCount5() {
        return (long) this.bid[4].getQty();
    }

    public long getBuyCount6() {
        return (long) this.bid[5].getQty();
    }

    public long getBuyCount7() {
        return (long) this.bid[6].getQty();
    }

    public long getBuyCount8() {
        return (long) this.bid[7].getQty();
    }

    public long getBuyCount9() {
        return (long) this.bid[8].getQty();
    }

    /**
     * Prices are returned as stored; only the counts go through a cast.
     */
    @Override
    public int getBuyPrice1() {
        return this.bid[0].getPrice();
    }

    public int getBuyPrice10() {
        return this.bid[9].getPrice();
    }

    public int getBuyPrice2() {
        return this.bid[1].getPrice();
    }

    public int getBuyPrice3() {
        return this.bid[2].getPrice();
    }

    public int getBuyPrice4() {
        return this.bid[3].getPrice();
    }

    public int getBuyPrice5() {
        return this.bid[4].getPrice();
    }

    public int getBuyPrice6() {
        return this.bid[5].getPrice();
    }

    public int getBuyPrice7() {
        return this.bid[6].getPrice();
    }

    public int getBuyPrice8() {
        return this.bid[7].getPrice();
    }

    public int getBuyPrice9() {
        return this.bid[8].getPrice();
    }

    /**
     * Returns hand4, not the inherited hand field, so setHand on the base class does not change
     * what this reports.
     */
    @Override
    public int getHand() {
        return hand4;
    }

    public int getJieSuanPrice() {
        return jieSuanPrice;
    }

    /**
     * 320 bytes when the configured protocol type is 0x40, otherwise 136. The value is read on
     * every call, so a change to the configuration changes later lengths.
     */
    @Override
    public int getLength() {
        if ((ClientConfig.getInstance().getProtocolType() == 0x40)) {
            return 320;
        }
        return 136;
    }

    /**
     * Returns the array itself, so changes a caller makes to it show through the level getters.
     */
    public OrderLevel[] getOffer() {
        return offer;
    }

    public long getOrderAmount() {
        return orderAmount;
    }

    public long getPosition() {
        return position;
    }

    public int getPreJieSuanPrice() {
        return preJieSuanPrice;
    }

    public long getPrevPosition() {
        return prevPosition;
    }

    public long getReserved() {
        return reserved;
    }

    /**
     * The offer side follows the same rule as the bid side: level 1 is index 0, and the float
     * quantity is truncated to long.
     */
    @Override
    public long getSellCount1() {
        return (long) this.offer[0].getQty();
    }

    /**
     * Level 10 on the offer side is index 9.
     */
    public long getSellCount10() {
        return (long) this.offer[9].getQty();
    }

    public long getSellCount2() {
        return (long) this.offer[1].getQty();
    }

    public long getSellCount3() {
        return (long) this.offer[2].getQty();
    }

    public long getSellCount4() {
        return (long) this.offer[3].getQty();

    }

    public long getSellCount5() {
        return (long) this.offer[4].getQty();
    }

    public long getSellCount6() {
        return (long) this.offer[5].getQty();
    }

    public long getSellCount7() {
        return (long) this.offer[6].getQty();
    }

    public long getSellCount8() {
        return (long) this.offer[7].getQty();
    }

    public long getSellCount9() {
        return (long) this.offer[8].getQty();
    }

    /**
     * Overrides the base field, so the best offer price comes from offer[0].
     */
    @Override
    public int getSellPrice1() {
        return this.offer[0].getPrice();
    }

    public int getSellPrice10() {
        return this.offer[9].getPrice();
    }

    public int getSellPrice2() {
        return this.offer[1].getPrice();
    }

    public int getSellPrice3() {
        return this.offer[2].getPrice();
    }

    public int getSellPrice4() {
        return this.offer[3].getPrice();
    }

    public int getSellPrice5() {
        return this.offer[4].getPrice();
    }

    public int getSellPrice6() {
        return this.offer[5].getPrice();
    }

    public int getSellPrice7() {
        return this.offer[6].getPrice();
    }

    public int getSellPrice8() {
        return this.offer[7].getPrice();
    }

    public int getSellPrice9() {
        return this.offer[8].getPrice();
    }

    /**
     * Raw byte as stored, with no decoding here.
     */
    public byte getTradeState() {
        return tradeState;
    }

}
