package hk.lanberel.ketradepro.marketinfo.models;

import java.util.ArrayList;

/**
 * Rows of a market table as the stocks-quote request returns them.
 */
public class StocksQuote extends ArrayList<Quote> {
}
