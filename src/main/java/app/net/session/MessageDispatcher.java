/*
 * Delivers one server message to every registered listener on its own thread and picks the
 * callback from the numeric message type. MessageListeners get a parsed object, built by
 * MessageCodec or, for exception, status and debug messages, from fields of the JSON content. Any
 * other listener is cast to PmpEventListener and gets the raw text. A shared semaphore is held for
 * the whole dispatch, so dispatchers that share a one-permit semaphore deliver their messages one
 * at a time.
 */
package app.net.session;

import app.codec.util.MessageCodec;
import app.pmp.client.api.MessageListener;
import app.pmp.client.api.PmpEventListener;
import app.pmp.client.json.JsonParser;
import app.pmp.client.response.DebugResponse;
import app.pmp.client.response.LoginResponse;
import app.pmp.client.response.StatusResponse;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * <h1>MessageDispatcher</h1> 
 * MessageDispatcher passes a message of a given type to each listener,
 * either as a parsed object (MessageListener) or as the raw content (PmpEventListener).
 * 
 */
public class MessageDispatcher extends Thread{
   /**
    * Selects the switch branch: 0 login, 1 subscribe, 2 query, 3 exception, 4 connection status, 5
    * query confirm, 6 debug; any other value delivers nothing.
    */
   private int type;
   private String content;
   /**
    * Raw list whose elements are treated as MessageListener or PmpEventListener; the constructor
    * keeps the caller's list, and dispatch reads it as it is at that moment.
    */
   private ArrayList listeners;
   /**
    * Shared with other dispatchers; its permit count decides how many of them deliver at once.
    */
   Semaphore semaphore;
   
   /**
    * Construct a message dispatcher.
    * @param type message type
    * @param content message content
    * @param listeners message listeners
    * @param semaphore semaphore used to control the message sequence.
    */
   public MessageDispatcher(int type,String content,ArrayList listeners,Semaphore semaphore){
	   this.type = type;
	   this.content = content;
	   this.listeners = listeners;
	   this.semaphore = semaphore;
   }
   
   /**
    * dispatch message
    */
   @Override
   public void run(){
	   try {
		//acquire semaphore
		semaphore.acquire();
		// The permit is given back in finally, so a throwing listener or a failed cast cannot keep
		// later dispatchers waiting.
		try {
		switch(this.type){
		case 0: // login
			System.out.println("LOGIN_MSG:" + content);
			// Listeners are called from the last registered to the first; with three listeners the
			// order is index 2, then 1, then 0.
			for(int i = this.listeners.size() - 1; i >= 0; i--){
				if(listeners.get(i) instanceof MessageListener){
					try{
						MessageListener messageListener = (MessageListener) listeners.get(i);
						// Parse or callback errors from a MessageListener are swallowed for that
						// listener only, so the loop goes on to the next one.
						messageListener.onLogin(MessageCodec.parseLogin(content));
					}catch(Exception e){}
				}else{
					PmpEventListener eventListener = (PmpEventListener) listeners.get(i);
					// PmpEventListener callbacks must not throw: an exception here skips the
					// remaining listeners.
					eventListener.onLogin(content);
				}
				
			}
			break;
		case 1: // subscribe
			System.out.println("SUB_MSG:" + content);
			for(int i = this.listeners.size() - 1; i >= 0; i--){
				if(listeners.get(i) instanceof MessageListener){
					try{
						MessageListener messageListener = (MessageListener) listeners.get(i);
						messageListener.onSubscribe(MessageCodec.parseSubscribe(content));
					}catch(Exception e){}
				}else{
					PmpEventListener eventListener = (PmpEventListener) listeners.get(i);
					eventListener.onSubscribe(content);
				}
			}
			break;
		// Query messages are dispatched without being printed, unlike the other types.
		case 2: // query
			for(int i = this.listeners.size() - 1; i >= 0; i--){
				if(listeners.get(i) instanceof MessageListener){
					try{
						MessageListener messageListener = (MessageListener) listeners.get(i);
						messageListener.onQuery(MessageCodec.parseQuery(content));
					}catch(Exception e){}
				}else{
					PmpEventListener eventListener = (PmpEventListener) listeners.get(i);
					eventListener.onQuery(content);
				}
				
			}
			break;
		case 3: // exception
			System.out.println("EXCEPTION_MSG:" + content);
			for(int i = this.listeners.size() - 1; i >= 0; i--){
				if(listeners.get(i) instanceof MessageListener){
					try{
						MessageListener messageListener = (MessageListener) listeners.get(i);
						// Exception messages reach MessageListeners through onException, with rc
						// as the code and desc as the message.
						JsonParser jParser=new JsonParser();
				    	// If the content does not parse to a Map, or rc or desc is not a String,
				    	// the exception is swallowed and this listener receives nothing.
				    	Map amap=(Map)jParser.parse(this.content);
				    	LoginResponse response=new LoginResponse();
				    	response.setCode((String)amap.get("rc"));
				    	response.setMsg((String)amap.get("desc"));
						messageListener.onException(response);
					}catch(Exception e){}
				}else{
					PmpEventListener eventListener = (PmpEventListener) listeners.get(i);
					eventListener.onException(content);
				}
			}
			break;
		case 4: // connection status
			System.out.println("CONNECTION_STATUS_MSG:" + content);
			for(int i = this.listeners.size() - 1; i >= 0; i--){
				if(listeners.get(i) instanceof MessageListener){
					try{
						MessageListener messageListener = (MessageListener) listeners.get(i);
						JsonParser jParser=new JsonParser();
				    	// status and msg must be String values, as with exception messages; a
				    	// missing key gives null, which is passed on as is.
				    	Map amap=(Map)jParser.parse(this.content);
				    	StatusResponse response = new StatusResponse();
				    	response.setMsg((String) amap.get("msg"));
				    	response.setStatus((String) amap.get("status"));
						messageListener.onConnectionStatus(response);
					}catch(Exception e){}
				}else{
					PmpEventListener eventListener = (PmpEventListener) listeners.get(i);
					eventListener.onStatus(content);
				}
			}
			break;
		case 5: // query confirm
			System.out.println("QUERY_CONFIRM_MSG:" + content);
			for(int i = this.listeners.size() - 1; i >= 0; i--){
				if(listeners.get(i) instanceof MessageListener){
					try{
						MessageListener messageListener = (MessageListener) listeners.get(i);
						// MessageListeners receive query confirmations through onSubscribeConfirm,
						// parsed by parseQueryConfirm.
						messageListener.onSubscribeConfirm(MessageCodec.parseQueryConfirm(content));
					}catch(Exception e){}
				}else{
					PmpEventListener eventListener = (PmpEventListener) listeners.get(i);
					eventListener.onQueryConfirm(content);
				}
				
			}
			break;
		case 6: // debug
			System.out.println("DEBUG_MSG:" + content);
			for(int i = this.listeners.size() - 1; i >= 0; i--){
				if(listeners.get(i) instanceof MessageListener){
					try{
						MessageListener messageListener = (MessageListener) listeners.get(i);
						JsonParser jParser=new JsonParser();
				    	Map amap=(Map)jParser.parse(this.content);
				    	DebugResponse response = new DebugResponse();
				    	response.setKey((String) amap.get("key"));
				    	response.setMsg((String) amap.get("msg"));
						messageListener.onDebug(response);
					}catch(Exception e){}
				}else{
					PmpEventListener eventListener = (PmpEventListener) listeners.get(i);
					eventListener.onDebug(content);
				}
			}
			break;
		default:
			break;
		}
		} finally {
		//release semaphore
		semaphore.release();
		}
	} catch (Exception e) {
		// Reached when acquire is interrupted or when a PmpEventListener callback or a cast
		// throws; the remaining listeners then get nothing.
		e.printStackTrace();
	}
   }	
}
