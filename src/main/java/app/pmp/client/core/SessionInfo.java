package app.pmp.client.core;

/**
 * The session the login answer gives. Name, sid and cid are kept as the answer wrote them, quotes
 * included, and are sent back the same way. The timers are in seconds.
 */
public class SessionInfo {
    private String name;
    private String sid;
    private String cid;
    private int sendTimerExpire;
    private int recvTimer;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getSendTimerExpire() {
        return sendTimerExpire;
    }

    public void setSendTimerExpire(int sendTimerExpire) {
        this.sendTimerExpire = sendTimerExpire;
    }

    public int getRecvTimer() {
        return recvTimer;
    }

    public void setRecvTimer(int recvTimer) {
        this.recvTimer = recvTimer;
    }
}
