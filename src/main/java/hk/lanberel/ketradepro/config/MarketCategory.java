/*
 * Declares eight fixed market category constants, with None first at ordinal 0.
 */
package hk.lanberel.ketradepro.config;

public enum MarketCategory {

    None, HK, GGT, CN, HGT, Latest ,Company,CompanyWebPage;

}
