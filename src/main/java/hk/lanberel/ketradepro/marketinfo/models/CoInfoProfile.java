/*
 * Holds the stock the profile belongs to, readable only through getStock, plus six public text
 * fields starting null.
 */
package hk.lanberel.ketradepro.marketinfo.models;

/**
 * Company profile of the profile tab.
 */
public class CoInfoProfile {
    private Stock stock;
    public String chairman;
    public String industry;
    public String principalActivities;
    public String listingDate;
    public String website;
    public String address;

    public Stock getStock() {
        return stock;
    }
}
