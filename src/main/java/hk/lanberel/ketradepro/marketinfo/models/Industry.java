package hk.lanberel.ketradepro.marketinfo.models;

/**
 * An industry classification; the spinner shows its name.
 */
public class Industry {
    private String code = "";
    private String name = "";

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
