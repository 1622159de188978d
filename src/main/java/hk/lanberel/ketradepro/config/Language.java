package hk.lanberel.ketradepro.config;

/**
 * Content language. AppSettings switches on the ordinal: 1 is simplified and 2 is traditional
 * Chinese, anything else English, so the order of the constants matters.
 */
public enum Language {
    English, CHS, CHT
}
