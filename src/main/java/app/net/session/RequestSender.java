package app.net.session;

import app.codec.util.MessageCodec;
import app.pmp.client.api.PmpApi;
import app.pmp.client.core.ClientConfig;
import app.pmp.client.json.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Sends one message (subscribe, unsubscribe, query, pull, heartbeat) in its own POST and reads the
 * whole answer. A JSON answer is a confirm (rc 0) or an error, and goes to the listeners here;
 * any other answer (the script pieces of a pull) is returned for the ResponseProcessor.
 */
public class RequestSender {
    private final String host;
    private final ClientConfig config;

    public RequestSender(String host, ClientConfig config) {
        this.host = host;
        this.config = config;
    }

    /** The script answer, or "" after a JSON answer, an empty one or a failure. */
    public String send(String message) {
        ConnectionHandler connector = MessageCodec.createConnector(host, config);
        connector.connect(host);
        HttpURLConnection connection = connector.getConnect();
        // connect has already reported the failure
        if (connection == null) {
            return "";
        }
        try {
            OutputStream output = connection.getOutputStream();
            // the same default charset as the login message
            output.write(message.getBytes());
            output.flush();
            output.close();

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream input = connection.getInputStream();
            byte[] buf = new byte[2048];
            int n;
            while ((n = input.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            input.close();
            config.lastReceived = System.currentTimeMillis() / 1000;
            String reply = body.toString().trim();
            config.log("reply", reply);
            if (reply.startsWith("{")) {
                Map<?, ?> answer = (Map<?, ?>) new JsonParser().parse(reply);
                String rc = String.valueOf(answer.get("rc"));
                if ("0".equals(rc)) {
                    config.handler.onQueryConfirm(reply);
                } else {
                    config.handler.onException("{\"rc\":" + MessageCodec.toJson(rc)
                            + ",\"desc\":" + MessageCodec.toJson(String.valueOf(answer.get("desc"))) + "}");
                }
                return "";
            }
            return reply;
        } catch (IOException | RuntimeException e) {
            config.log("sendMessage-Exception-Down", "close:" + e.getMessage());
            config.notifyStatus(PmpApi.ConnectionStatus.S_Down, "send failed");
            return "";
        } finally {
            connection.disconnect();
        }
    }
}
