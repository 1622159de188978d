/*
 * Contract for a connection object that opens an HTTP connection to a host, exposes it and closes
 * it.
 */
package app.net.session;

import java.net.HttpURLConnection;

public interface ConnectionHandler {
	public void disconnect();

	public void connect(String host);

	public HttpURLConnection getConnect();

	public void setConnect(HttpURLConnection connect);
}
