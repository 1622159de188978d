/*
 * Five-level book like FiveLevelQuote, but with long counts for levels 2 to 5 and no spreads;
 * level 1 still comes from the inherited fields. Its length follows the protocol type in
 * ClientConfig, and getWeibi condenses the ten counts into one balance.
 */
package app.quote.snapshot;

import client.config.ClientConfig;

public class LongLevelQuote extends QuoteSnapshot {

    /**
     * The counts for levels 2 to 5 are long here, unlike the int counts in FiveLevelQuote and
     * OptionQuote.
     */
    private long buyCount2;
    private long buyCount3;
    private long buyCount4;
    private long buyCount5;
    private int buyPrice2;
    private int buyPrice3;
    private int buyPrice4;
    private int buyPrice5;
    private long sellCount2;
    private long sellCount3;
    private long sellCount4;
    private long sellCount5;
    private int sellPrice2;
    private int sellPrice3;
    private int sellPrice4;
    private int sellPrice5;

    public long getBuyCount2() {
        return buyCount2;
    }

    public long getBuyCount3() {
        return buyCount3;
    }

    public long getBuyCount4() {
        return buyCount4;
    }

    public long getBuyCount5() {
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
     * 160 bytes when the protocol type is 0x40, otherwise 112, and this is checked on each call.
     */
    @Override
    public int getLength() {
        if ((ClientConfig.getInstance().getProtocolType() == 0x40)) {
            return 160;
        }
        return 112;
    }

    public long getSellCount2() {
        return sellCount2;
    }

    public long getSellCount3() {
        return sellCount3;
    }

    public long getSellCount4() {
        return sellCount4;
    }

    public long getSellCount5() {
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
     * Counts are summed as long, and only the grand total is cast to int, so a total above
     * Integer.MAX_VALUE wraps while the buy and sell sums stay exact. For example, buys of 50 and
     * sells of 150 give (50 - 150) / 200 = -0.5, and an empty book returns 0.
     */
    public float getWeibi() {
        long buy1 = buyCount1;
        long buy2 = buyCount2;
        long buy3 = buyCount3;
        long buy4 = buyCount4;
        long buy5 = buyCount5;
        long sell1 = sellCount1;
        long sell2 = sellCount2;
        long sell3 = sellCount3;
        long sell4 = sellCount4;
        long sell5 = sellCount5;

        int allHands = (int) (buy1 + buy2 + buy3 + buy4 + buy5 + sell1 + sell2 + sell3 + sell4 + sell5);
        if (allHands == 0) {
            return 0.0f;
        }
        long buyHands = (buy1 + buy2 + buy3 + buy4 + buy5);
        long sellHands = (sell1 + sell2 + sell3 + sell4 + sell5);
        return (buyHands - sellHands) / (float) allHands;
    }

}
