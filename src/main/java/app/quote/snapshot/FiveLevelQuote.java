/*
 * Five-level order book. Level 1 comes from the inherited buyCount1, buyPrice1, sellCount1 and
 * sellPrice1, and levels 2 to 5 come from int fields here. It also holds spreads, an iEV value and
 * a separate buyPrice and sellPrice. getWeibi turns the ten counts into one buy-versus-sell
 * balance.
 */
package app.quote.snapshot;

public class FiveLevelQuote extends QuoteSnapshot {

    private int iEV;
    private int buyCount2;
    private int buyCount3;
    private int buyCount4;
    private int buyCount5;
    /**
     * Separate from the inherited buyPrice1, so getBuyPrice and getBuyPrice1 can return different
     * values.
     */
    private int buyPrice;
    private int buyPrice2;
    private int buyPrice3;
    private int buyPrice4;
    private int buyPrice5;
    private int buySpread;
    private int sellCount2;
    private int sellCount3;
    private int sellCount4;
    private int sellCount5;
    private int sellPrice;
    private int sellPrice2;
    private int sellPrice3;
    private int sellPrice4;
    private int sellPrice5;
    private int sellSpread;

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

    public int getBuyPrice() {
        return buyPrice;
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

    public int getBuySpread() {
        return buySpread;
    }

    public int getIEV() {
        return iEV;
    }

    /**
     * Fixed 88 bytes, with no protocol-type check.
     */
    @Override
    public int getLength() {
        return 88;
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

    public int getSellPrice() {
        return sellPrice;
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

    public int getSellSpread() {
        return sellSpread;
    }

    /**
     * Returns (buy - sell) / all over the ten counts, which lies between -1 and 1. For buy 300 and
     * sell 100 that is 200 / 400 = 0.5. A book whose counts all read zero returns 0 instead of
     * dividing by zero.
     */
    public float getWeibi() {
        long buy1 = buyCount1;
        int buy2 = buyCount2;
        int buy3 = buyCount3;
        int buy4 = buyCount4;
        int buy5 = buyCount5;
        long sell1 = sellCount1;
        int sell2 = sellCount2;
        int sell3 = sellCount3;
        int sell4 = sellCount4;
        int sell5 = sellCount5;

        // The sum is cast to int, so a total above Integer.MAX_VALUE wraps before both the zero
        // test and the division.
        int allHands = (int) (buy1 + buy2 + buy3 + buy4 + buy5 + sell1 + sell2 + sell3 + sell4 + sell5);
        if (allHands == 0) {
            return 0.0f;
        }
        long buyHands = (buy1 + buy2 + buy3 + buy4 + buy5);
        long sellHands = (sell1 + sell2 + sell3 + sell4 + sell5);
        return (buyHands - sellHands) / (float) allHands;
    }

}
