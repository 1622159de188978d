package app.pmp.client.response;

/** A connection status change: the PmpApi.ConnectionStatus ordinal as text, and a message. */
public class StatusResponse {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "StatusResponse{status=" + status + ", msg=" + msg + "}";
    }
}
