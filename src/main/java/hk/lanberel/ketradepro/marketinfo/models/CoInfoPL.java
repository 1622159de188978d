/*
 * Holds one period's profit-and-loss lines as formatted strings: date, currency and unit are read
 * through getters and start as "", while the eight public line items start null until filled.
 */
package hk.lanberel.ketradepro.marketinfo.models;

/**
 * Profit-and-loss figures of one reporting date, as formatted amounts.
 */
public class CoInfoPL {
    private String date = "";
    private String currency = "";
    private String unit = "";

    public String turnover;
    public String grossProfit;
    public String operatingProfit;
    public String profitBeforeTax;
    public String tax;
    public String netProfit;
    public String earningsPerShare;
    public String dividendPerShare;

    /**
     * Reporting date as yyyyMMdd.
     */
    public String getDate() {
        return date;
    }

    public String getCurrency() {
        return currency;
    }

    public String getUnit() {
        return unit;
    }
}
