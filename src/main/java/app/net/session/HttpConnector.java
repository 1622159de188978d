/*
 * Builds the HTTP connection the session talks over. It opens a POST connection, through the
 * configured proxy when one is set, turns caching off, turns input and output on and applies the
 * configured timeout. Open failures are logged and reported as a down status instead of being
 * thrown.
 */
package app.net.session;

import app.pmp.client.api.PmpApi;
import app.pmp.client.core.ClientConfig;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpConnector implements ConnectionHandler {
	private HttpURLConnection connect = null;
	private ClientConfig config = null;
	
	public HttpConnector(ClientConfig config){
		this.config = config;
	}
	
	/*
	 * Open an HTTP POST connection to the given URL, through the proxy if one is set.
	 */
	@Override
	public void connect(String host) {
		try {
			if (config.proxy != null)
				connect = (HttpURLConnection) new URL(host).openConnection(config.proxy);
			else
				connect = (HttpURLConnection) new URL(host).openConnection();
			
			// A timeout of zero or less leaves both the JVM-wide defaults and this connection's
			// timeouts untouched; a positive value, in milliseconds, sets both the connect and
			// read timeouts.
			if(config.getConnectionTimeout() > 0) {
				System.setProperty("sun.net.client.defaultConnectTimeout", String.valueOf(config.getConnectionTimeout()));
		        System.setProperty("sun.net.client.defaultReadTimeout", String.valueOf(config.getConnectionTimeout()));
		    }
			
			// POST with output enabled lets the caller write the request body to this connection's
			// output stream before it reads the response.
			connect.setRequestMethod("POST");
			connect.setDefaultUseCaches(false);
			connect.setUseCaches(false);
			connect.setDoInput(true);
			connect.setDoOutput(true);
			
			if(config.getConnectionTimeout()>0) {
                connect.setConnectTimeout(config.getConnectionTimeout());
                connect.setReadTimeout(config.getConnectionTimeout());
            }
		} catch (MalformedURLException e) {
			config.log("connectToPMP-MalformedURLException",e.getMessage());
			config.notifyStatus(PmpApi.ConnectionStatus.S_Down, "MalformedURLException");
			e.printStackTrace();
		} catch (IOException e) {
			config.log("connectToPMP-IOException",e.getMessage());
			config.notifyStatus(PmpApi.ConnectionStatus.S_Down, "IOException");
			e.printStackTrace();
		}
	}
	
	@Override
	public HttpURLConnection getConnect() {
		return connect;
	}

	@Override
	public void setConnect(HttpURLConnection connect) {
		this.connect = connect;
	}

	/*
	 * Disconnect from the server.
	 */
	@Override
	public void disconnect(){
		connect.disconnect();
	}
}
