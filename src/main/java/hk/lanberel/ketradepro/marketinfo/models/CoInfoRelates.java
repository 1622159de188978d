package hk.lanberel.ketradepro.marketinfo.models;

import java.util.ArrayList;

/**
 * Warrants or CBBCs on one underlying: arr0 holds the calls (bulls), arr1 the puts (bears).
 */
public class CoInfoRelates {
    private Stock stock;
    public ArrayList<String> arr0 = new ArrayList<String>();
    public ArrayList<String> arr1 = new ArrayList<String>();

    public Stock getStock() {
        return stock;
    }

    /**
     * Code i of the left column; "" past the end, since rows are filled three at a time.
     */
    public String getLeft(int i) {
        return i < arr0.size() ? arr0.get(i) : "";
    }

    public String getRight(int i) {
        return i < arr1.size() ? arr1.get(i) : "";
    }
}
