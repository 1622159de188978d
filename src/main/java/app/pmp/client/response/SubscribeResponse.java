package app.pmp.client.response;

import java.util.Arrays;

/** A topic update: the values of each topic that changed. */
public class SubscribeResponse {
    /**
     * Starts empty, so toString gives "SubscribeResponse[]"; if null is set, Arrays.toString gives
     * "null" and the result is "SubscribeResponsenull".
     */
    private SubscribeReturnValue[] subscribeReturnValues = new SubscribeReturnValue[0];

    public SubscribeReturnValue[] getSubscribeReturnValues() {
        return subscribeReturnValues;
    }

    public void setSubscribeReturnValues(SubscribeReturnValue[] subscribeReturnValues) {
        this.subscribeReturnValues = subscribeReturnValues;
    }

    @Override
    public String toString() {
        return "SubscribeResponse" + Arrays.toString(subscribeReturnValues);
    }
}
