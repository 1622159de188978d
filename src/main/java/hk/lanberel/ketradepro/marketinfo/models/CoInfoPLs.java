package hk.lanberel.ketradepro.marketinfo.models;

import java.util.ArrayList;

/**
 * Profit-and-loss statements of one company, latest period first.
 */
public class CoInfoPLs {
    private Stock stock;
    private ArrayList<CoInfoPL> list;

    public Stock getStock() {
        return stock;
    }

    public ArrayList<CoInfoPL> getList() {
        return list;
    }
}
