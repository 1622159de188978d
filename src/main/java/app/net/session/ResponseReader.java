/*
 * Reads the connection's response stream on its own thread, in chunks of up to 2048 characters. It
 * queues each chunk for the response processor and updates the last-received time in config.
 * Reading ends at end of stream, and an I/O failure reports the session down.
 */
package app.net.session;

import app.pmp.client.api.PmpApi;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ResponseReader implements Runnable {

	final MessageSender session;
	byte[] buf;
	InputStream input;
    
    ResponseReader(MessageSender session) throws IOException {
    	this.session = session;
    	input = session.connector.getConnect().getInputStream();
		buf = new byte[2048];   	
    }
    
	@Override
	public void run() {
		 // After a non-I/O exception, the outer loop reads the same stream again for as long as the
		 // sender is not stopped and the config is running.
		 final InputStreamReader reader = new InputStreamReader(input);
		 // buf only fixes the chunk size; characters are decoded with the platform default
		 // charset.
		 final char[] chars = new char[buf.length];
		 while(!session.stopped && session.config.running){
			 long receivedTime = 0;
        	 try{ 
        	     while (!session.stopped) {
        	    	 int numRead =reader.read(chars,0,chars.length);
        	    	 if (numRead == -1) {
      					 break;
        	    	 }
        	    	 
        	    	//设置上次通信收到数据的时间(单位秒)
    				session.config.lastReceived = System.currentTimeMillis() / 1000;
        	    	// receivedTime holds the time of the previous chunk and is seeded with the
        	    	// first one, so the push-mode check measures the gap between two reads: a
        	    	// previous read at 100 s, this one at 170 s and a send timer of 60 give 70 >
        	    	// 60 and a timeout status.
        	    	if(receivedTime == 0)
        	    		receivedTime = session.config.lastReceived;
        	    	
        	    	//如果是推模式	
        	    	if(session.config.pullInterval <= 0){
	        	    	// The check runs only when data arrives, so a stream that stays silent
	        	    	// does not trigger it here.
	        	    	if((session.config.lastReceived - receivedTime) > session.config.sessionInfo.getSendTimerExpire()){
	    					//如果一段时间没有收到数据
	        	    		session.config.log("S_TimeOut","connect server timeout");
	      					session.config.notifyStatus(PmpApi.ConnectionStatus.S_TimeOut,"connect server timeout");
	    				}
        	    	}
    				
        	    	String resp = new String(chars, 0, numRead);
        	    	session.config.log("notifyMsg",resp);
        	    	session.processor.enqueue(resp);
        	    	
        	    	receivedTime = session.config.lastReceived;
        	     }
        	     
        	     //流已结束
        	     return;
        	} catch (IOException e) {
        		session.config.log("receiveMessage-IOException-Down","close:" + e.getMessage());
   				session.config.notifyStatus(
   						PmpApi.ConnectionStatus.S_Down, "close");
   				e.printStackTrace();
   				return;
        	} catch (Exception e) {
        		session.config.log("receiveMessage-Exception-Down","close:" + e.getMessage());
        		session.config.notifyStatus(
						PmpApi.ConnectionStatus.S_Down, "close");
   				e.printStackTrace();
        	} 
		 }
	 }
}
