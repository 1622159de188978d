/*
 * Futures snapshot held as int fields: ChiCangLiang and its previous value, settlement and
 * previous settlement prices, upper and lower limits, historical high and low, and open and flat
 * counts for position and nominal values. Its getWeibi uses only the inherited level-1 counts.
 */
package app.quote.snapshot;

public class FuturesQuote extends QuoteSnapshot {

    private int chiCangLiang;
    private int currentClose;
    private int hisHigh;
    private int hisLow;
    private int lowerLim;
    private int nominalFlat;
    private int nominalOpen;
    private int positionFlat;
    private int positionOpen;
    private int preChiCangLiang;
    private int preClose;
    private int preSettlementPrice;
    private int settlementPrice;
    private int upperLim;

    public int getChiCangLiang() {
        return chiCangLiang;
    }

    public int getCurrentClose() {
        return currentClose;
    }

    public int getHisHigh() {
        return hisHigh;
    }

    public int getHisLow() {
        return hisLow;
    }

    public int getLength() {
        return 96;
    }

    public int getLowerLim() {
        return lowerLim;
    }

    public int getNominalFlat() {
        return nominalFlat;
    }

    public int getNominalOpen() {
        return nominalOpen;
    }

    public int getPositionFlat() {
        return positionFlat;
    }

    public int getPositionOpen() {
        return positionOpen;
    }

    public int getPreChiCangLiang() {
        return preChiCangLiang;
    }

    public int getPreClose() {
        return preClose;
    }

    public int getPreSettlementPrice() {
        return preSettlementPrice;
    }

    public int getSettlementPrice() {
        return settlementPrice;
    }

    public int getUpperLim() {
        return upperLim;
    }

    /**
     * Balance of the best bid against the best offer only: (buy1 - sell1) / (buy1 + sell1). For
     * buy1 30 and sell1 10 that gives 20 / 40 = 0.5, and zero on both sides returns 0. The
     * difference is cast to float before dividing, so this is not an integer division.
     */
    public float getWeibi() {
        long buyCount1 = this.buyCount1;
        long sellCount1 = this.sellCount1;
        int totalHand = (int) (buyCount1 + sellCount1);
        if (totalHand == 0) {
            return 0;
        }

        return (float) (buyCount1 - sellCount1) / totalHand;
    }

}
