/*
 * Keeps the Application handed over by CommonApplication.init in a static field, and passes it to
 * AppContext when initAppContext is called.
 */
package app.common;

import android.app.Application;

import app.config.AppContext;

final class ApplicationHolder {
	private static Application context;

	protected synchronized static boolean setContext(Application c) {
		context = c;
		return true;
	}

	public static Application getContext() {
		return context;
	}

	public static void initAppContext() {
		AppContext.getInstance().init(context);
	}

}
