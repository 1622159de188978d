package hk.lanberel.ketradepro.config;

/**
 * Index groups of the indexes table; each matches one code list in AppSettings (HK, China,
 * world indexes).
 */
public enum MarketIndexType {
    HK, China, World
}
