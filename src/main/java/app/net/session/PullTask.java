/*
 * Drives pull mode. While the config is running, it sends the pull message, queues the reply for
 * the processor and logs the pull. It then waits one second after the first pull and the pull
 * interval, in seconds, after each later one.
 */
package app.net.session;

/**
 * 发送PULL任务需要定时不停的发送PULL消息
 *
 */
class PullTask implements Runnable{
	final ResponseProcessor processor;
	private final RequestSender requestSender;
	
	PullTask(ResponseProcessor processor,RequestSender requestSender){
		this.processor = processor;
		this.requestSender = requestSender;
	}
	
	@Override
	public void run() {
		while(processor.config.running){
			// the pulled script pieces go to the processor like streamed ones
			this.processor.enqueue(this.requestSender.send(this.processor.config.pullMsg));
			processor.config.log("pull",processor.config.pullMsg);
			try {
				// firstPoll lives on the processor and is cleared here after the first wait.
				if(this.processor.firstPoll){
					Thread.sleep(1000);
					this.processor.firstPoll = false;
				}else
					Thread.sleep(this.processor.config.pullInterval * 1000);
			} catch (InterruptedException e) {
				System.out.println("davis:===============send pull message:"+e.getMessage());
				e.printStackTrace();
			}	
		}
		System.out.println("end pull");
	}
}
