/*
 * Opens a session to the configured URL and sends the login message over it; each connect call
 * builds a fresh MessageSender, which opens the connection and starts response processing before
 * the login text is written.
 */
package app.net.session;

import app.pmp.client.core.ClientConfig;
import app.pmp.client.core.PmpException;

public class ConnectSession {
	private String url;
	private MessageSender session;
	private ClientConfig config = null;
	
	public ConnectSession(){
		
	}
	public ConnectSession(String url, ClientConfig config){
		this.url = url;
		this.config = config;
	}
	
	public void connect(String loginMsg) throws PmpException{
		if(url == null || url.length() <= 0)
			throw new PmpException("url cannot be null",1000);
		
		session = new MessageSender(url,config);	
		session.send(loginMsg);
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
