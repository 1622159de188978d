package app.pmp.client.api;

import app.pmp.client.core.PmpException;
import app.pmp.client.notify.ServerConfig;
import app.pmp.client.response.DebugResponse;
import app.pmp.client.response.LoginCallbackResponse;
import app.pmp.client.response.LoginResponse;
import app.pmp.client.response.QueryResponse;
import app.pmp.client.response.StatusResponse;
import app.pmp.client.response.SubscribeConfirmResponse;
import app.pmp.client.response.SubscribeResponse;

/** Receives a PMP session's messages parsed into response objects. */
public interface MessageListener extends ServerConfig {

    void onLogin(LoginCallbackResponse loginCallbackResponse) throws PmpException;

    /** Topic updates. */
    void onSubscribe(SubscribeResponse subscribeResponse) throws PmpException;

    /** The server's answer to a subscribe, unsubscribe or query request. */
    void onSubscribeConfirm(SubscribeConfirmResponse subscribeConfirmResponse) throws PmpException;

    void onQuery(QueryResponse queryResponse) throws PmpException;

    void onConnectionStatus(StatusResponse statusResponse) throws PmpException;

    void onDebug(DebugResponse debugResponse) throws PmpException;

    /** An error answer: code and message. */
    void onException(LoginResponse loginResponse);
}
