package hk.lanberel.ketradepro.config;

/**
 * Top-level market-info pages named by the "CenterTabAction" broadcast ("TabItemKey").
 */
public enum CenterTab {
    Quote, CoInfo, News, Industry
}
