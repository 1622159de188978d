package hk.lanberel.ketradepro.marketinfo.fragments;

/**
 * One search result row: code, name and type text, and the market (exchange code) of a product.
 */
public class SearchItem {
    public String code;
    public String name;
    public String type;
    public String market;

    public SearchItem() {
    }

    public SearchItem(String code, String name, String type) {
        this.code = code;
        this.name = name;
        this.type = type;
    }
}
