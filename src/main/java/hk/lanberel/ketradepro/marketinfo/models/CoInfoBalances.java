package hk.lanberel.ketradepro.marketinfo.models;

import java.util.ArrayList;

/**
 * Balance sheets of one company, latest period first. Banks report another set of lines.
 */
public class CoInfoBalances {
    private Stock stock;
    private boolean bank;
    private ArrayList<CoInfoBalance> list;

    public Stock getStock() {
        return stock;
    }

    public boolean isBank() {
        return bank;
    }

    public ArrayList<CoInfoBalance> getList() {
        return list;
    }
}
