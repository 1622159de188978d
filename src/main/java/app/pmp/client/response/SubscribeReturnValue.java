/*
 * Holds one topic's name and the items delivered for it; both are set through the setters, and
 * toString prints them together.
 */
package app.pmp.client.response;

import java.util.Arrays;

/** The values delivered for one topic. */
public class SubscribeReturnValue {
    private String tpc;
    /**
     * Starts as an empty array rather than null, so getItem can be looped over before setItem is
     * called.
     */
    private ReturnItem[] item = new ReturnItem[0];

    public String getTpc() {
        return tpc;
    }

    public void setTpc(String tpc) {
        this.tpc = tpc;
    }

    public ReturnItem[] getItem() {
        return item;
    }

    public void setItem(ReturnItem[] item) {
        this.item = item;
    }

    @Override
    public String toString() {
        return "{tpc=" + tpc + ", item=" + Arrays.toString(item) + "}";
    }
}
