/*
 * Checks host names by delegating to HttpsURLConnection's default verifier; the client passed to
 * the constructor is not used.
 */
package hk.com.lanberel.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class TrustAllHostnameVerifier implements HostnameVerifier {
    TrustAllHostnameVerifier(HttpClient client) {
    }

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
