package app.pmp.client.api;

import app.pmp.client.notify.ServerConfig;

/** Receives a PMP session's messages as the raw JSON text. */
public interface PmpEventListener extends ServerConfig {

    void onLogin(String content);

    void onSubscribe(String content);

    void onQuery(String content);

    void onException(String content);

    void onStatus(String content);

    void onQueryConfirm(String content);

    void onDebug(String content);
}
