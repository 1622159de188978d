/*
 * Keeps a pushed session alive by sending the heartbeat message, logging it and sleeping for the
 * session's receive timer, until the shared config stops running.
 */
package app.net.session;

/**
 * 发送心跳任务需要定时不停的发送心跳消息
 *
 */
class HeartbeatTask implements Runnable{
	final ResponseProcessor processor;
	private final RequestSender requestSender;
	
	HeartbeatTask(ResponseProcessor processor,RequestSender requestSender){
		this.processor = processor;
		this.requestSender = requestSender;
	}
	
	@Override
	public void run() {
		while(processor.config.running){
			this.requestSender.send(this.processor.config.heartbeatMsg);
			processor.config.log("heartBeat",processor.config.heartbeatMsg);
			try {
				// The receive timer is in seconds; an interrupt is only printed, and the loop
				// keeps sending.
				Thread.sleep(this.processor.config.sessionInfo.getRecvTimer() * 1000);
			} catch (InterruptedException e) {
				System.out.println("davis:===============send heartBeat message:"+e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
