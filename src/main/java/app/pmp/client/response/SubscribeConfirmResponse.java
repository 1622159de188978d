package app.pmp.client.response;

/** The server's answer to a subscribe, unsubscribe or query request: rc 0 and what it did. */
public class SubscribeConfirmResponse {
    private String rc;
    private String desc;

    public void setRc(String rc) {
        this.rc = rc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "SubscribeConfirmResponse{rc=" + rc + ", desc=" + desc + "}";
    }
}
