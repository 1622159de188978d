/*
 * Holds one period's balance-sheet lines as formatted strings: date, currency and unit have
 * getters only and start as "", while the eleven public line items start null until filled.
 */
package hk.lanberel.ketradepro.marketinfo.models;

/**
 * Balance-sheet figures of one reporting date, as formatted amounts.
 */
public class CoInfoBalance {
    private String date = "";
    private String currency = "";
    private String unit = "";

    public String fixedAssets;
    public String currentAssets;
    public String totalAssets;
    public String longTermDebt;
    public String otherLiabilities;
    public String currentLiabilities;
    public String equity;
    public String cashOnHand;
    public String liquidFunds;
    public String loans;
    public String deposits;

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
