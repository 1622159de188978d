package app.pmp.client.response;

/** An error answer of the server: its rc and description. */
public class LoginResponse {
    private String code;
    private String msg;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "LoginResponse{code=" + code + ", msg=" + msg + "}";
    }
}
