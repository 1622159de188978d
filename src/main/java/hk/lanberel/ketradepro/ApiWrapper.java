package hk.lanberel.ketradepro;

/**
 * Holds the TradeService the hosting app registers at start (QuoteWrapper in this app).
 */
public final class ApiWrapper {

    private static TradeService wrapperInstance;

    private ApiWrapper() {
    }

    public static TradeService getWrapperInstance() {
        return wrapperInstance;
    }

    public static void setWrapperInstance(TradeService service) {
        wrapperInstance = service;
    }
}
