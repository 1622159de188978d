/*
 * A plain holder filled through setters and without getters. Its only output is toString, which
 * prints every field as it was set, so an unset field prints as null.
 */
package app.pmp.client.response;

/** The login answer: result code and the session it opened. */
public class LoginCallbackResponse {
    private String rc;
    private String name;
    private String sid;
    private String cid;

    public void setRc(String rc) {
        this.rc = rc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    @Override
    public String toString() {
        return "LoginCallbackResponse{rc=" + rc + ", name=" + name + ", sid=" + sid + ", cid=" + cid + "}";
    }
}
