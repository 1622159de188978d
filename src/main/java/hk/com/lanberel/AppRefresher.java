package hk.com.lanberel;

import hk.com.lanberel.util.AppLanguage;

/**
 * Price steps (tick sizes) by exchange or spread table, the lookups of order types and product
 * codes that the trading screens make through it, and refresh() after a language change.
 */
public class AppRefresher {

    private static final AppRefresher instance = new AppRefresher();

    /** HKEX spread table: price bands (upper bound, exclusive) and their tick. */
    private static final double[][] HK_SPREADS = {
            {0.25, 0.001}, {0.5, 0.005}, {10, 0.01}, {20, 0.02}, {100, 0.05}, {200, 0.1},
            {500, 0.2}, {1000, 0.5}, {2000, 1}, {5000, 2}, {Double.MAX_VALUE, 5}};

    /** One tick for the A-share and US markets. */
    private static final double[][] FLAT_SPREADS = {{Double.MAX_VALUE, 0.01}};

    public static AppRefresher getInstance() {
        return instance;
    }

    private AppRefresher() {
    }

    /** Applies the stored language again and drops the labels read in the old one. */
    public static void refresh() {
        AppLanguage.getInstance().reloadLanguage();
        OrderTypeRegistry.getInstance().clearLabels();
    }

    public static OrderTypeRegistry getOrderTypeRegistry() {
        return OrderTypeRegistry.getInstance();
    }

    // ---- ticks

    /**
     * The spread table of an exchange code (HKEX, SHA, SZA, US) or of a feed's spread table code
     * (HK, CN): the HK table unless the key names the A-share or US markets.
     */
    private static double[][] spreadsFor(String key) {
        if (key != null) {
            String k = key.trim().toUpperCase(java.util.Locale.US);
            if (k.equals("SHA") || k.equals("SZA") || k.equals("CN") || k.equals("US")) {
                return FLAT_SPREADS;
            }
        }
        return HK_SPREADS;
    }

    /** The step up from price: the tick of the band the price is in (10.00 gives 0.02). */
    public double getHigherTick(String exchangeOrFeed, double price) {
        for (double[] band : spreadsFor(exchangeOrFeed)) {
            if (price < band[0] - 1e-9) {
                return band[1];
            }
        }
        return 5;
    }

    /** The step down from price: the tick of the band just below it (10.00 gives 0.01). */
    public double getLowerTick(String exchangeOrFeed, double price) {
        double[][] spreads = spreadsFor(exchangeOrFeed);
        for (double[] band : spreads) {
            if (price <= band[0] + 1e-9) {
                return band[1];
            }
        }
        return spreads[spreads.length - 1][1];
    }

    public double getHigherTickForProduct(String feed, double price) {
        return getHigherTick(feed, price);
    }

    public double getLowerTickForProduct(String feed, double price) {
        return getLowerTick(feed, price);
    }

    public double getPriceStepAbove(String feed, double price) {
        return getHigherTick(feed, price);
    }

    public double getPriceStepBelow(String feed, double price) {
        return getLowerTick(feed, price);
    }

    public double getAskTick(String feed, double price) {
        return getHigherTick(feed, price);
    }

    public double getBidTick(String feed, double price) {
        return getLowerTick(feed, price);
    }

    public double getAskTickByExchange(String exchangeCode, double price) {
        return getHigherTick(exchangeCode, price);
    }

    public double getBidTickByExchange(String exchangeCode, double price) {
        return getLowerTick(exchangeCode, price);
    }

    // ---- order types

    public String getOrderTypeName(String orderType) {
        return getOrderTypeRegistry().getOrderTypeName(orderType);
    }

    public String getOrderTypeLabel(String orderType) {
        return getOrderTypeName(orderType);
    }

    public boolean isPriceEditable(String orderType) {
        return getOrderTypeRegistry().isPriceEditable(orderType);
    }

    /** A price can be put into an order of this type. */
    public boolean isOrderTypeSupported(String orderType) {
        return isPriceEditable(orderType);
    }

    // ---- product codes

    public String getExchangeForCode(String code) {
        return getOrderTypeRegistry().getExchangeCode(code);
    }

    public String getExchangeCode(String code) {
        return getOrderTypeRegistry().getExchangeCode(code);
    }

    /** The exchange a code trades on, which keys the chart URL and delay settings. */
    public String getProductCode(String code) {
        return getOrderTypeRegistry().getExchangeCode(code);
    }

    public String getExchangeFeed(String code) {
        return getOrderTypeRegistry().getExchangeCode(code);
    }

    /** The chart market of an exchange (HKEX gives HK). */
    public String getMappingCode(String exchangeCode) {
        return getOrderTypeRegistry().getMarketCode(exchangeCode);
    }

    /** The chart market of a code (00700 gives HK). */
    public String getMarketType(String code) {
        return getOrderTypeRegistry().getMarketCodeFor(code);
    }

    public String getRealProductCode(String code) {
        return getOrderTypeRegistry().getMarketCodeFor(code);
    }

    public String getMarket(String code) {
        return getOrderTypeRegistry().getMarketFor(code);
    }

    public String getMarketByCode(String code) {
        return getOrderTypeRegistry().getMarketFor(code);
    }
}
