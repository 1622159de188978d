package app.pmp.client.response;

/** One value of a topic: a JSON object of field id to value. */
public class ReturnItem {
    private String val;

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    @Override
    public String toString() {
        return val;
    }
}
