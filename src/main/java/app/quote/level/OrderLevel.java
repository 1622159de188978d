/*
 * One book level with an int price and a float quantity, both read-only.
 */
package app.quote.level;

public class OrderLevel {

    private int price;
    private float qty;

    public int getPrice() {
        return price;
    }

    public float getQty() {
        return qty;
    }

}
