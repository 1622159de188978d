package hk.lanberel.ketradepro.config;

/**
 * Company-info tabs, sent as the Serializable "TabItemKey" of the "CoInfoTabAction" broadcast.
 */
public enum CoInfoTab {
    None, Profile, Summary, PL, Balance, Cashflow, Dividend, RelatedWarrants, RelatedCBBCs,
    Earnings, Statistics, FinancialStrength, AnnualStmt, QuarterStmt, PeerComparsion
}
