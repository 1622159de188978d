/*
 * Client entry point. Construction builds the shared ClientConfig, a ConnectSession for login and
 * a RequestSender for later requests, all on the same URL. login builds a JSON login message and
 * connects, after which responses flow through the session's processor. send turns a QueryRequest
 * into a subscribe, query or data request and posts it with the RequestSender, once the status has
 * been set to zero or above.
 */
package app.net.session;

import app.codec.util.MessageCodec;
import app.pmp.client.api.PmpApi;
import app.pmp.client.api.QueryItem;
import app.pmp.client.api.QueryRequest;
import app.pmp.client.core.ClientConfig;
import app.pmp.client.core.LoginRequest;
import app.pmp.client.core.PmpException;
import app.pmp.client.core.SessionInfo;
import app.pmp.client.notify.PmpNotifier;
import app.pmp.client.notify.ServerConfig;
import common.util.debug.log.DebugLog;

/**
 * The entrance of PMPClient SDK.
 * 
 */
public class PmpClient implements PmpApi {
	private ConnectSession session = null;
	private RequestSender requestSender = null;
	private PmpNotifier notifier;
	
	private ClientConfig config = null;
	/**
	 * Starts at -1; send refuses to run while it is negative, so setStatus must raise it before
	 * any request.
	 */
	private int status = -1;

	public PmpClient(String url,ServerConfig serverConfig,int pullInterval) throws PmpException {
		config = new ClientConfig(this);
		config.host = url;
		config.pullInterval = pullInterval;
		config.handler.setServerConfig(serverConfig);
		session = new ConnectSession(url,config);
		requestSender = new RequestSender(url,config);
	}
	
	/**
	 * Login to the PMP server.
	 * @param username
	 * @param password
	 * @throws PmpException
	 */
	public void login(String username,String password) throws PmpException{
		LoginRequest loginRequest = new LoginRequest();
		loginRequest.setId("login");
		loginRequest.setName(username);
		loginRequest.setPwd(password);
		loginRequest.setParam("long");
		// A positive pull interval replaces the default long parameter with a pull request written
		// as JSON text.
		if(config.pullInterval > 0){
			String param = "{\"ct\":\"s\",\"head\":\"d\"}";
			loginRequest.setParam(param);
		}
		
		// name, pwd and param go through escapeJson (the pull-mode param is itself JSON text); id
		// is a fixed value.
		StringBuilder sb = DebugLog.newBuilder("{\"id\":\"").append(loginRequest.getId()).append("\",")
		.append("\"name\":\"").append(escapeJson(loginRequest.getName())).append("\",")
		.append("\"pwd\":\"").append(escapeJson(loginRequest.getPwd())).append("\",")
		.append("\"param\":\"").append(escapeJson(loginRequest.getParam())).append("\"").append("}");
		String loginMsg = sb.toString();
		
		session.connect(loginMsg);
	}
	
	// escape quotes and backslashes so that user input cannot break the JSON message
	private static String escapeJson(String value) {
		if (value == null)
			return null;
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again: a"b\c becomes a\"b\\c.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	public PmpNotifier getNotifier() {
		return notifier;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setConnectionTimeout(int timeout){
		this.config.setConnectionTimeout(timeout);
	}
	
	public void setNotifier(PmpNotifier notifier) {
		this.notifier = notifier;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void send(QueryRequest queryRequest) throws PmpException {
		if(this.status < 0){
			// not login yet
			config.notifyStatus(PmpApi.ConnectionStatus.S_Init,"you must login before send message to PMPException server!");
			throw new PmpException("you must login before send message to PMPException server!");
		}
		
		if(queryRequest.getSubscribeOrQueryBean().length < 0){
			throw new PmpException("must fill query or subscribe data!");
		}
		
		// Types 1 and 2 differ only in the flag passed to buildRequest; a type other than 1, 2 or
		// 3 sends nothing and returns normally.
		if(queryRequest.getRequestType() == 1){
			// subscribe
			String xmlString = MessageCodec.buildRequest(queryRequest.getSubscribeOrQueryBean(), config.sessionInfo,true);
			requestSender.send(xmlString);
		}else if(queryRequest.getRequestType() == 2){
			// query
			String xmlString = MessageCodec.buildRequest(queryRequest.getSubscribeOrQueryBean(),config.sessionInfo,false);
			requestSender.send(xmlString);
		}else if(queryRequest.getRequestType() == 3){
			// data query built here as JSON
			QueryItem[] queryItem = queryRequest.getSubscribeOrQueryBean();
			SessionInfo sessionInfo = config.sessionInfo;
			StringBuilder sb = DebugLog.newBuilder("{\"id\":\"", "data", "\",\"name\":");
			// name, sid and cid are appended exactly as stored in sessionInfo, with no quotes
			// added, because the login reply parser keeps the raw value text.
			sb.append(sessionInfo.getName()).append(",\"sid\":")
			.append(sessionInfo.getSid()).append(",\"cid\":")
			.append(sessionInfo.getCid()).append(",\"qry\":[");
			for(int i = 0; i < queryItem.length; i++){
				// An empty field list, or the text null in any letter case, gives an empty param;
				// otherwise the comma list becomes an fids array, so "a,b" gives
				// "param":{"fids":["a","b"]}.
				if(queryItem[i].getFileds().length() == 0 || queryItem[i].getFileds().toLowerCase().equals("null"))
					sb.append("{\"tpc\":\"").append(queryItem[i].getTopicName()).append("\"").append(",\"param\":\"\"");
				else{
					sb.append("{\"tpc\":\"").append(queryItem[i].getTopicName()).append("\",\"param\":{\"fids\":[");
					for(int t = 0; t < queryItem[i].getFileds().split(",").length; t++){
						if(t < queryItem[i].getFileds().split(",").length-1)
							sb.append("\"").append(queryItem[i].getFileds().split(",")[t]).append("\",");
						else
							sb.append("\"").append(queryItem[i].getFileds().split(",")[t]).append("\"]}");
					}
				}
				sb.append(",\"day\":").append(queryItem[i].getDayNumber())
				.append(",\"page\":").append(queryItem[i].getPageNumber());
				// Items are closed with a brace and separated by commas, so two items give
				// [{...},{...}] and no items give an empty array.
				if(i == queryItem.length-1)
					sb.append("}");
				else
					sb.append("},");
			}
			sb.append("]}");
			
			requestSender.send(sb.toString());
		}
	}
}
