/*
 * Holds the four login fields as strings; each stays null until its setter runs, and the setters
 * store null or empty values without any check.
 */
package app.pmp.client.core;

/** The fields of the login message. */
public class LoginRequest {
    private String id;
    private String name;
    /**
     * Kept as plain text in memory and returned unchanged by its getter.
     */
    private String pwd;
    private String param;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
