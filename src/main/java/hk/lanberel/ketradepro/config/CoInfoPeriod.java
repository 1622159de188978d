package hk.lanberel.ketradepro.config;

/**
 * Reporting period of the company-info grid sheets; the request sends its name.
 */
public enum CoInfoPeriod {
    FullYear, HalfYear
}
