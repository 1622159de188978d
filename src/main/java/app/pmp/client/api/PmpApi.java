package app.pmp.client.api;

/** A PMP session as seen by the SDK's workers: its login status and connection timeout. */
public interface PmpApi {

    /**
     * Connection states reported to listeners; a status message carries the ordinal, so 2 and up
     * mean the session is lost.
     */
    enum ConnectionStatus {
        S_Init,
        S_Active,
        S_Down,
        S_TimeOut,
        S_Unauthorised,
        S_MaxClientsExceeded
    }

    /** Negative until a login succeeds, 0 once logged in. */
    int getStatus();

    void setStatus(int status);

    void setConnectionTimeout(int timeout);
}
