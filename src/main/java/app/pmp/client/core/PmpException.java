package app.pmp.client.core;

/** An error of the PMP client; the code tells server and client errors apart (1000: no URL). */
public class PmpException extends Exception {
    private final int code;

    public PmpException(String message) {
        this(message, 0);
    }

    public PmpException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
