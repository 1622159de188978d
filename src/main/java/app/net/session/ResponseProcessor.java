/*
 * Consumes the response queue held in config: readers and pull tasks enqueue text and signal, and
 * this loop takes one item at a time. Until a session id is known, each item is parsed as the
 * login reply, which sets session fields, starts a pull or heartbeat task and passes the login
 * script body to the handler. After that, items are scanned for script blocks whose update or
 * query payloads go to the handler.
 */
package app.net.session;

import app.pmp.client.api.PmpApi;
import app.pmp.client.core.ClientConfig;
import app.pmp.client.core.PmpException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 生产者/消费者模式，负责消费数据
 *
 */
public class ResponseProcessor implements Runnable{
	private Lock lock = new ReentrantLock();//创建一个可重入锁  
    private final Condition notEmpty  = lock.newCondition();//在锁对象的基础上创建一个条件对象，用来等待队列非空  
	ClientConfig config = null;
	boolean firstPoll = true;
	
	public ResponseProcessor(ClientConfig config){
		this.config = config;
	}   

	@Override
	public void run() {
		
		// Carries an unfinished script block from one queued item to the next.
		String scriptStr="";
		while(config.running){
			
			 lock.lock();  
			 try {  
			 // Emptiness is rechecked after each wakeup; the item itself is polled after the lock
			 // has been released.
			 while(config.responses.isEmpty()){  
		               try {  
		                   //等待，类似于wait，挂起当前线程，直到被唤醒  
		                   notEmpty .await();  
		               } catch (InterruptedException e) {  
		                   e.printStackTrace();  
		               }  
		       } 
			 } finally {  
		           lock.unlock();//释放锁  
			 }  
			 
			 // An item without both the name and reset_timer markers is dropped and sid stays
			 // null, so the next item is again parsed as a login reply.
			 if(this.config.sid==null){
					try{
						String xmlString = this.config.responses.poll();
						if(this.config.debug)
							System.out.println("SSL connect success!"+xmlString);
						if(xmlString.length()!=0 && xmlString.contains("\"name\":") && xmlString.contains(",\"reset_timer\":")){
						// The text from "name": up to ,"reset_timer": is split on commas and read
						// by position: 0 name, 1 sid, 2 cid, 3 result code, 4 send timer, 5
						// optional receive timer; each value is the second piece of a split on
						// colons, quotes included.
						String[] loginColumn = (xmlString.substring(xmlString.indexOf("\"name\":"), xmlString.indexOf(",\"reset_timer\":"))).split(",");
						if(loginColumn.length>4){
							String[] name = loginColumn[0].split(":");
							if(name.length>1)
								config.sessionInfo.setName(name[1]);
							
							String[] sid = loginColumn[1].split(":");
							if(sid.length>1){
								config.sessionInfo.setSid(sid[1]);
								config.sid = sid[1];
							}
							
							String[] cid = loginColumn[2].split(":");
							if(cid.length>1)
								config.sessionInfo.setCid(cid[1]);
							
							String[] rc = loginColumn[3].split(":");
							if(rc[1].trim().equals("0"))
								config.notifyStatus(PmpApi.ConnectionStatus.S_Active, "login successful",false);
							else if(rc[1].trim().equals("1"))
								config.notifyStatus(PmpApi.ConnectionStatus.S_Unauthorised, "username or password error");
							else
							if(rc[1].trim().equals("4"))
								config.notifyStatus(PmpApi.ConnectionStatus.S_Unauthorised, "API inner error");
							else
							if(rc[1].trim().equals("13"))
								config.notifyStatus(PmpApi.ConnectionStatus.S_Unauthorised, "no licence");
							else
							if(rc[1].trim().equals("17"))
								config.notifyStatus(PmpApi.ConnectionStatus.S_MaxClientsExceeded, "more than max user count");
							
							//会话超时时间（发送计时）
							String[] send_timer = loginColumn[4].split(":");
							if(send_timer.length>1)
								config.sessionInfo.setSendTimerExpire(Integer.parseInt(send_timer[1]));
								
							// The receive timer is optional; without it, no pull or heartbeat task
							// starts.
							String[] recv_timer = loginColumn.length>5 ? loginColumn[5].split(":") : new String[0];
							// The pull interval is capped at the receive timer: with a pull
							// interval of 30 and a receive timer of 20, pulls run every 20
							// seconds; a pull interval of 0 starts heartbeats instead, if the
							// receive timer is positive.
							if(recv_timer.length>1){
								//会话超时时间（接收计时）
								config.sessionInfo.setRecvTimer(Integer.parseInt(recv_timer[1]));
									
								//启动pull任务或发送心跳
								if(config.pullInterval > config.sessionInfo.getRecvTimer())
									config.pullInterval = config.sessionInfo.getRecvTimer();
									
								/*
								 * 拉模式
								 */
								if(config.pullInterval > 0){
									//启动pull任务
									config.pullMsg = "{\"id\":\"pull\","
											+"\"name\":"+this.config.sessionInfo.getName()+","
											+"\"sid\":"+this.config.sessionInfo.getSid()+","
											+"\"cid\":"+this.config.sessionInfo.getCid()+"}";
									RequestSender requestSender = new RequestSender(this.config.host,this.config);
									Thread thread = new Thread(new PullTask(this,requestSender));
									thread.setDaemon(true);
									thread.start();
								}else
								/*
								 * 推模式
								 */	
								if(config.sessionInfo.getRecvTimer() > 0){
									//发送心跳
									this.config.heartbeatMsg = "{\"id\":\"heartbeat\","
											+"\"name\":"+this.config.sessionInfo.getName()+","
											+"\"sid\":"+this.config.sessionInfo.getSid()+","
											+"\"cid\":"+this.config.sessionInfo.getCid()+"}";
									RequestSender requestSender = new RequestSender(this.config.host,this.config);
									Thread thread = new Thread(new HeartbeatTask(this,requestSender));
									thread.setDaemon(true);
									thread.start();
								}
							}
							
							// The login body is the text between the first >l( and the last
							// );</script>; if either marker is missing, the session is reported
							// down.
							if(xmlString.lastIndexOf(");</script>")>-1&&xmlString.indexOf(">l(")>-1)
							{
								this.config.setPMPConnectionStatus(0);
								this.config.handler.onLogin(xmlString.substring(xmlString.indexOf(">l(")+3,xmlString.lastIndexOf(");</script>")) );
							}   
							else{
								config.notifyStatus(PmpApi.ConnectionStatus.S_Down, "login response error");
							}
						}}
							
					}catch(PmpException e){
						// close
						config.notifyStatus(PmpApi.ConnectionStatus.S_Down, e.getMessage());
		   				e.printStackTrace();
					}					
				}else{
					String xmlString = this.config.responses.poll();
				 
				 // Each closing script tag ends one block; the block text is joined with any
				 // carried-over text before the update or query marker is looked for.
				 int index=xmlString.indexOf("</script>");
				 while(index!=-1){
					
					   String temp_str=xmlString.substring(0,index);
					    try {
					 	      if((scriptStr+temp_str).indexOf(">u(")!=-1)
								 {
						   // The payload runs from just after the marker to the first ); in the
						   // joined text, so a carried >u(AB followed by CD);</script> gives ABCD.
						   String up_xmlString=(scriptStr+temp_str).substring((scriptStr+temp_str).indexOf(">u(")+3,(scriptStr+temp_str).indexOf(");"));
						   this.config.handler.onUpdate(up_xmlString);
								 }
					    else
					    if((scriptStr+temp_str).indexOf(">q(")!=-1){
					    	String qy_xmlString=(scriptStr+temp_str).substring((scriptStr+temp_str).indexOf(">q(")+3,(scriptStr+temp_str).indexOf(");"));
					    	this.config.handler.onQuery(qy_xmlString);
					      }
					    } catch (PmpException e) {
					    	 e.printStackTrace();
					    }
					  
					   //跳过"</script>"，继续处理剩余数据
					   index+=9;
					   xmlString=xmlString.substring(index);
					   index=xmlString.indexOf("</script>");
					   // Only the first block of an item uses the carried text; it is cleared once
					   // used.
					   scriptStr="";
				   }
				 //没有以</script>结尾的剩余数据留到下一次拼接
				 scriptStr=scriptStr+xmlString;
		
			}
		}
	}
	
	/**
	 * The item is added before the lock is taken; the signal under the lock wakes the consumer if
	 * it is waiting in run.
	 */
	public void enqueue(String resp){
		config.responses.add(resp);
		try {
			lock.lock();
			notEmpty.signal();//通知消费线程队列非空  
			//lock.unlock 用 finally 是好习惯
		}finally {  
            lock.unlock();  
        }  
	}
}
