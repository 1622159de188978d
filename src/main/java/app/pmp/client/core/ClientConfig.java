package app.pmp.client.core;

import app.codec.util.MessageCodec;
import app.pmp.client.api.PmpApi;
import app.pmp.client.notify.PmpNotifier;

import java.net.Proxy;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * State shared by one PmpClient and its worker threads: where to connect, the session, the queue
 * of received chunks and the notifier that reaches the listeners.
 */
public class ClientConfig {
    /** The workers run while this is true. */
    public volatile boolean running = false;
    /** Also reports every log line to the listeners as a debug message. */
    public boolean debug = false;
    /** Chunks read from the server, consumed by ResponseProcessor. */
    public final Queue<String> responses = new ConcurrentLinkedQueue<>();
    /** Set from the login answer; null until then. */
    public volatile String sid;
    public String host;
    /** Seconds between pulls; 0 or less means push mode. */
    public int pullInterval;
    public String pullMsg;
    public String heartbeatMsg;
    /** Seconds since the epoch of the last chunk read. */
    public volatile long lastReceived;
    /** null connects directly. */
    public Proxy proxy;
    public final SessionInfo sessionInfo = new SessionInfo();
    public final PmpNotifier handler = new PmpNotifier();

    private final PmpApi api;
    private int connectionTimeout;

    public ClientConfig(PmpApi api) {
        this.api = api;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /** In milliseconds; 0 or less keeps the connection defaults. */
    public void setConnectionTimeout(int timeout) {
        this.connectionTimeout = timeout;
    }

    /** 0 once logged in; a negative status makes PmpClient.send refuse. */
    public void setPMPConnectionStatus(int status) {
        api.setStatus(status);
    }

    /** Reports a status change that ends the login: the client must log in again before sending. */
    public void notifyStatus(PmpApi.ConnectionStatus status, String msg) {
        notifyStatus(status, msg, true);
    }

    /** Reports a status change to the listeners; loggedOut also marks the client not logged in. */
    public void notifyStatus(PmpApi.ConnectionStatus status, String msg, boolean loggedOut) {
        if (loggedOut) {
            api.setStatus(-1);
        }
        handler.onStatus("{\"status\":\"" + status.ordinal() + "\",\"msg\":" + MessageCodec.toJson(msg) + "}");
    }

    public void log(String key, String msg) {
        if (debug) {
            handler.onDebug("{\"key\":" + MessageCodec.toJson(key) + ",\"msg\":" + MessageCodec.toJson(msg) + "}");
        }
    }
}
