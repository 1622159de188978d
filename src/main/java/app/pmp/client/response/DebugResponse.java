package app.pmp.client.response;

/** A debug line of the SDK: what happened (key) and its text. */
public class DebugResponse {
    private String key;
    private String msg;

    public void setKey(String key) {
        this.key = key;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "DebugResponse{key=" + key + ", msg=" + msg + "}";
    }
}
