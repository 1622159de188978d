/*
 * Runs application setup once. The first init call stores the Application in ApplicationHolder and
 * then initializes AppContext with it, and later calls do nothing. getApplication throws
 * IllegalStateException until init has run, so code that needs the Application must only run after
 * init.
 */
package app.common;

import android.app.Application;

import app.dataset.DatasetCounter;
import common.util.debug.log.DebugLog;

public abstract class CommonApplication implements DatasetCounter {
	private static volatile boolean initialized = false;

	public static void init(final Application application) {
		if (!initialized) {
			ApplicationHolder.setContext(application);
			initialized = true;
			if (initialized) {
				// 加载参数
				DebugLog.log("CommonApplication--->>", "CommonApplication  初始化完成....");
				ApplicationHolder.initAppContext();
			}
		}
	}

	public static Application getApplication() {
		if (initialized) {
			return ApplicationHolder.getContext();
		}
		throw new IllegalStateException("CommonApplication 尚未初始化");
	}
}
