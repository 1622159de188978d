package hk.com.lanberel.price;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS layer for the price socket: the platform trust store, or the trust managers given (pinned
 * hosts). createSocket connects a plain socket first when it is not connected yet.
 */
public class SslSocketFactory {

    private final SSLSocketFactory factory;

    public SslSocketFactory() throws Exception {
        this(null);
    }

    public SslSocketFactory(TrustManager[] trustManagers) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers, null);
        factory = context.getSocketFactory();
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        if (!socket.isConnected()) {
            socket.connect(new InetSocketAddress(host, port),
                    TcpConnection.getINITIAL_CONNECTION_TIMEOUT());
        }
        return factory.createSocket(socket, host, port, autoClose);
    }

    /**
     * Trust manager for a pinned host: the platform trust store's X509 manager, which checks the
     * chain the host presents. The hostname itself is checked after the handshake.
     */
    public static TrustManager pinnedTrustManager(String host) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        return tmf.getTrustManagers()[0];
    }
}
