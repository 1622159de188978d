package hk.lanberel.ketradepro.marketinfo.models;

import java.util.ArrayList;

/**
 * Dividend history of one company, latest first.
 */
public class CoInfoDividends {
    private Stock stock;
    private ArrayList<Dividend> list;

    public Stock getStock() {
        return stock;
    }

    public ArrayList<Dividend> getList() {
        return list;
    }
}
