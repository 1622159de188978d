package hk.lanberel.ketradepro.config;

/**
 * Market tables. The stocks-quote request sends the name of the constant as its list type.
 */
public enum StockType {
    AHShares, Top20Warrant, Top20CBBC, RedChips, BlueChips, HShares, Top20Stock, TopGainers,
    TopLosers, TopVolume, Indexes, Industry, None
}
