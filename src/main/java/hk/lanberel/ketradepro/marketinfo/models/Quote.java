package hk.lanberel.ketradepro.marketinfo.models;

import hk.lanberel.ketradepro.config.QuoteProperty;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A stock with its prices, the ten-level depth (index 0 holds the best bid and ask) and the
 * fundamental figures shown on the quote screen.
 */
public class Quote extends Stock {

    /**
     * One row of the quote property list: a left and a right cell.
     */
    public static class PropertyPair {
        public final QuoteProperty left;
        public final QuoteProperty right;

        public PropertyPair(QuoteProperty left, QuoteProperty right) {
            this.left = left;
            this.right = right;
        }
    }

    public double nominal;
    public double open;
    public double high;
    public double low;
    public double close;
    public double change;
    public double changePer;
    public int lot;

    public double p_e;
    public double yield;
    public double week52High;
    public double week52Low;
    public String week52HighDate;
    public String week52LowDate;
    public double month1High;
    public double month1Low;
    public double callPrice;
    public double e_price;
    public double i_v;
    public int daysToExp;
    public long isc;
    public double egRatio;
    public double spreadUp;
    public double spreadDown;

    public int[] bidBrokers = new int[11];
    public int[] askBrokers = new int[11];
    public double[] bidPrices = new double[11];
    public double[] askPrices = new double[11];
    public String[] bidVolumes = new String[11];
    public String[] askVolumes = new String[11];
    public ArrayList<String> transTimes = new ArrayList<String>();
    public ArrayList<String> bidBrokerIDs = new ArrayList<String>();
    public ArrayList<String> askBrokerIDs = new ArrayList<String>();

    public boolean isRealTime;
    public boolean isRealTimeEntitlement;
    public boolean isQuoteLocal;
    /**
     * Feed command of the last update: QUOTE_LOCAL, QUOTE_LOCAL_NON_BLOCK, QUOTE_DLY or a real-time
     * command.
     */
    public String command = "";
    public String date;
    /**
     * Market-info server answer for the row: "OK"/"OK1" real time, anything else delayed.
     */
    public String response;
    public String pmpTopic;
    public String counterId;

    private String volume = "";
    private String turnover = "";
    private String ccy = "";
    private String marketCap = "";

    public Quote() {
        super();
    }

    /**
     * Copies every field, with fresh depth arrays and lists, so the copy can be filled without
     * touching the quote on screen.
     */
    public Quote(Quote q) {
        super();
        setCode(q.getCode());
        setName(q.getName());
        setExchangeCode(q.getExchangeCode());
        setAShare(q.isAShare());
        setHShare(q.isHShare());
        status = q.status;
        type = q.type;
        market = q.market;
        isSHHK = q.isSHHK;
        isSZHK = q.isSZHK;
        nominal = q.nominal;
        open = q.open;
        high = q.high;
        low = q.low;
        close = q.close;
        change = q.change;
        changePer = q.changePer;
        lot = q.lot;
        p_e = q.p_e;
        yield = q.yield;
        week52High = q.week52High;
        week52Low = q.week52Low;
        week52HighDate = q.week52HighDate;
        week52LowDate = q.week52LowDate;
        month1High = q.month1High;
        month1Low = q.month1Low;
        callPrice = q.callPrice;
        e_price = q.e_price;
        i_v = q.i_v;
        daysToExp = q.daysToExp;
        isc = q.isc;
        egRatio = q.egRatio;
        spreadUp = q.spreadUp;
        spreadDown = q.spreadDown;
        bidBrokers = q.bidBrokers.clone();
        askBrokers = q.askBrokers.clone();
        bidPrices = q.bidPrices.clone();
        askPrices = q.askPrices.clone();
        bidVolumes = q.bidVolumes.clone();
        askVolumes = q.askVolumes.clone();
        transTimes = new ArrayList<String>(q.transTimes);
        bidBrokerIDs = new ArrayList<String>(q.bidBrokerIDs);
        askBrokerIDs = new ArrayList<String>(q.askBrokerIDs);
        isRealTime = q.isRealTime;
        isRealTimeEntitlement = q.isRealTimeEntitlement;
        isQuoteLocal = q.isQuoteLocal;
        command = q.command;
        date = q.date;
        response = q.response;
        pmpTopic = q.pmpTopic;
        counterId = q.counterId;
        volume = q.volume;
        turnover = q.turnover;
        ccy = q.ccy;
        marketCap = q.marketCap;
    }

    public Stock getStock() {
        return this;
    }

    /**
     * Derives change and change percent from nominal and previous close; without a close both
     * are 0.
     */
    public void calculate() {
        if (close > 0 && nominal > 0) {
            change = nominal - close;
            changePer = change / close * 100.0;
        } else {
            change = 0;
            changePer = 0;
        }
    }

    /**
     * Volume at depth level i, "" when none was received.
     */
    public String bidVolumeAt(int i) {
        return bidVolumes[i] == null ? "" : bidVolumes[i];
    }

    public String askVolumeAt(int i) {
        return askVolumes[i] == null ? "" : askVolumes[i];
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume == null ? "" : volume;
    }

    public String getTurnover() {
        return turnover;
    }

    public void setTurnover(String turnover) {
        this.turnover = turnover == null ? "" : turnover;
    }

    public String getCCY() {
        return ccy;
    }

    public void setCCY(String ccy) {
        this.ccy = ccy == null ? "" : ccy;
    }

    public String getMarketCap() {
        return marketCap;
    }

    /**
     * Market cap as the fundamental-data service formats it (for example "1.23B").
     */
    public void setMarketCap(String marketCap) {
        this.marketCap = marketCap == null ? "" : marketCap;
    }

    /**
     * Market cap from the feed, a plain number: it is shortened with K, M or B, so "123400000000"
     * becomes "123.40B". A value that does not parse is kept as it came.
     */
    public void setMarketCapDoubleString(String value) {
        try {
            double v = Double.parseDouble(value);
            DecimalFormat df = new DecimalFormat("0.00");
            if (Math.abs(v) >= 1e9) {
                marketCap = df.format(v / 1e9) + "B";
            } else if (Math.abs(v) >= 1e6) {
                marketCap = df.format(v / 1e6) + "M";
            } else if (Math.abs(v) >= 1e3) {
                marketCap = df.format(v / 1e3) + "K";
            } else {
                marketCap = df.format(v);
            }
        } catch (Throwable t) {
            setMarketCap(value);
        }
    }

    public String getPmpTopic() {
        return pmpTopic;
    }

    public String getCounterId() {
        return counterId;
    }
}
