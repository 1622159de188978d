/*
 * Runs as a repeating timer task that, once started, sends a session keep-alive and then a price
 * streaming keep-alive every 11 seconds, but only while the application's last-send-to-background
 * flag is false. start replaces any running timer and stop cancels it. Each of the two manager
 * calls has its own try, so a failure in one does not skip the other.
 */
package hk.com.lanberel.price;

import common.util.debug.log.DebugLog;
import hk.com.lanberel.ExtendedApplication;

import java.util.Timer;
import java.util.TimerTask;

public class KeepAliveTimerTask extends TimerTask {
	
	/**
	 * Null until start and again after stop; start checks it so an older timer is cancelled before
	 * a new one is made.
	 */
	private Timer timer = null;
	
	public KeepAliveTimerTask () {
		
	}
	
	public void start () {
		try {
			if (this.timer != null) 
				stop ();
		} catch (Throwable e) {
			DebugLog.newBuilder("KeepAliveTimerTask : start ").append(e.getMessage ()).toString();
		}
		
		try {
			this.timer = new Timer ();
			
			// First run comes after 11000 ms, then every 11000 ms at a fixed rate.
			this.timer.scheduleAtFixedRate (this, 11000,  11000);
		} catch (Throwable e) {
			DebugLog.newBuilder("KeepAliveTimerTask : start ").append(e.getMessage ()).toString();
		} 
	}
	
	public void stop () {
		try {
			if (this.timer != null) {
				this.timer.cancel ();
				// cancel stops future runs and purge drops cancelled tasks from the queue;
				// clearing the field lets start and stop be called again.
				this.timer.purge ();
				this.timer = null;
			}
		} catch (Throwable e) {
			DebugLog.newBuilder("KeepAliveTimerTask : stop ").append(e.getMessage ()).toString();
		}
	}

	@Override
	public void run() {
		
		DebugLog.newBuilder("KeepAliveTimerTask Run: ").append(ExtendedApplication.getInstance().isLastSendToBackground()).toString();
		
		if (!ExtendedApplication.getInstance().isLastSendToBackground()) {
			
			DebugLog.newBuilder("KeepAliveTimerTask Run : ").append(ExtendedApplication.getInstance().isLastSendToBackground()).toString();
			
			// 請在此呼叫 keepAlive
			try {
				SessionManager.getInstance().keepAlive();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			try {
				PriceStreamingManager.getInstance().sendKeepAliveIfNeeded();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			
		}
	}
}
