package hk.lanberel.ketradepro.config;

/**
 * Cells of the quote property list. Unknown leaves its half of the row empty.
 */
public enum QuoteProperty {
    Unknown, Bid1Price, Ask1Price, Low_High, Close_Open, Volume, Turnover, Spread, Lot, P_E, Yield,
    I_V, E_Price, DaystoExp, EGRatio, Week52Low, Week52High, Week52Low_High, Month1Low, Month1High,
    Month1Low_High, MarketCap, CallPrice, CCY
}
