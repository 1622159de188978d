/*
 * Holds the text fields of one dividend announcement, each exposed only through a getter and
 * starting as "", so a field that was never filled reads as an empty string rather than null.
 */
package hk.lanberel.ketradepro.marketinfo.models;

/**
 * One dividend announcement.
 */
public class Dividend {
    private String stockCode = "";
    private String stockName = "";
    private String announce = "";
    private String yearEnded = "";
    private String event = "";
    private String type = "";
    private String particular = "";
    private String bookClose = "";
    private String exDate = "";
    private String payable = "";

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public String getAnnounce() {
        return announce;
    }

    public String getYearEnded() {
        return yearEnded;
    }

    public String getEvent() {
        return event;
    }

    public String getType() {
        return type;
    }

    public String getParticular() {
        return particular;
    }

    public String getBookClose() {
        return bookClose;
    }

    /**
     * exDate is read through getEXDate, spelled with a capital EX, so callers must use that name.
     */
    public String getEXDate() {
        return exDate;
    }

    public String getPayable() {
        return payable;
    }
}
