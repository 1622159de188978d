package hk.lanberel.ketradepro.marketinfo.models;

/**
 * Earnings and per-share figures of one reporting date; growth values are in percent.
 */
public class CoInfoCashflow {
    private String date = "";
    private String currency = "";

    public double netProfit;
    public double netProfitGrowth;
    public double earningsPerShare;
    public double epsGrowth;
    public double dividendPerShare;
    public double peRatio;
    public double yield;
    public double dividendPayout;
    public double nav;

    /**
     * Reporting date as yyyyMMdd.
     */
    public String getDate() {
        return date;
    }

    public String getCurrency() {
        return currency;
    }
}
