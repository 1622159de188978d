package hk.lanberel.ketradepro.marketinfo.models;

import java.util.ArrayList;

/**
 * Cash-flow figures of one company, latest period first.
 */
public class CoInfoCashflows {
    private Stock stock;
    private ArrayList<CoInfoCashflow> list;

    public Stock getStock() {
        return stock;
    }

    public ArrayList<CoInfoCashflow> getList() {
        return list;
    }
}
