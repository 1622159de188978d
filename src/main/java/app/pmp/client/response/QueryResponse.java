package app.pmp.client.response;

import java.util.Arrays;

/** The answer to a data query: the values of each topic asked for. */
public class QueryResponse {
    private SubscribeReturnValue[] returnValues = new SubscribeReturnValue[0];

    public void setReturnValues(SubscribeReturnValue[] returnValues) {
        this.returnValues = returnValues;
    }

    @Override
    public String toString() {
        return "QueryResponse" + Arrays.toString(returnValues);
    }
}
