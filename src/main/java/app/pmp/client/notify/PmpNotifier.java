package app.pmp.client.notify;

import app.net.session.MessageDispatcher;
import app.pmp.client.core.PmpException;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * Hands each message of a session to its listeners on a MessageDispatcher thread. One fair
 * permit keeps the dispatches one at a time, in the order they were made.
 */
public class PmpNotifier {
    static final int LOGIN = 0;
    static final int SUBSCRIBE = 1;
    static final int QUERY = 2;
    static final int EXCEPTION = 3;
    static final int STATUS = 4;
    static final int QUERY_CONFIRM = 5;
    static final int DEBUG = 6;

    private final ArrayList<ServerConfig> listeners = new ArrayList<>();
    private final Semaphore semaphore = new Semaphore(1, true);

    /** Adds a listener; null is ignored. */
    public synchronized void setServerConfig(ServerConfig listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The login answer (JSON) between "l(" and ");". */
    public void onLogin(String content) throws PmpException {
        dispatchChecked(LOGIN, content);
    }

    /** A topic update (JSON) between "u(" and ");". */
    public void onUpdate(String content) throws PmpException {
        dispatchChecked(SUBSCRIBE, content);
    }

    /** A query result (JSON) between "q(" and ");". */
    public void onQuery(String content) throws PmpException {
        dispatchChecked(QUERY, content);
    }

    /** An error answer: {"rc":"..","desc":".."}. */
    public void onException(String content) {
        dispatch(EXCEPTION, content);
    }

    /** {"status":"<ordinal>","msg":".."}. */
    public void onStatus(String content) {
        dispatch(STATUS, content);
    }

    /** The answer to a subscribe, unsubscribe or query request. */
    public void onQueryConfirm(String content) {
        dispatch(QUERY_CONFIRM, content);
    }

    /** {"key":"..","msg":".."}. */
    public void onDebug(String content) {
        dispatch(DEBUG, content);
    }

    private void dispatchChecked(int type, String content) throws PmpException {
        if (content == null || content.isEmpty()) {
            throw new PmpException("empty message of type " + type);
        }
        dispatch(type, content);
    }

    private synchronized void dispatch(int type, String content) {
        new MessageDispatcher(type, content, new ArrayList<>(listeners), semaphore).start();
    }
}
