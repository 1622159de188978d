/*
 * A plain holder with no checks: the type is stored as given, so a value outside 1 to 3 passes
 * through unchanged.
 */
package app.pmp.client.api;

/** A request for PmpClient.send: type 1 subscribe, 2 unsubscribe, 3 data query. */
public class QueryRequest {
    private int requestType;
    /**
     * Starts as an empty array, so an unset request has zero topics rather than null; the setter
     * stores null as given.
     */
    private QueryItem[] subscribeOrQueryBean = new QueryItem[0];

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public QueryItem[] getSubscribeOrQueryBean() {
        return subscribeOrQueryBean;
    }

    public void setSubscribeOrQueryBean(QueryItem[] subscribeOrQueryBean) {
        this.subscribeOrQueryBean = subscribeOrQueryBean;
    }
}
