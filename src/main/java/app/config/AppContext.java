/*
 * A single shared instance, created when the class loads, that init fills from a Context. It
 * builds an AppConfig, resets its modified values, and then gives the context to NetworkManager
 * and ClientConfig, along with the network_timeout and cmp_interval_time settings. Until init
 * runs, getContext and getParamConfig return null and getAppType throws NullPointerException.
 */
package app.config;

import android.content.Context;

import network.NetworkManager;
import client.config.ClientConfig;

public class AppContext {
	private static AppContext instance = new AppContext();
	private Context context;
	private AppConfig paramConfig;

	public static AppContext getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;

		paramConfig = new AppConfig(this.context);// 获取参数配置
		paramConfig.resetModifiedValues();
		NetworkManager.getInstance().setApplicationContext(this.context);
		//根据appconfig 设置一下client Config
		ClientConfig.getInstance().setApplicationContext(this.context);
		ClientConfig.getInstance().setSoTimeOut(paramConfig.getIntConfigValue("network_timeout"));
		ClientConfig.getInstance().setHeartBeatTime(paramConfig.getIntConfigValue("cmp_interval_time"));
		ClientConfig.getInstance().setDispatchUI(false);
	}

	/**
	 * 获取 AppType
	 */
	public String getAppType() {
		return getParamConfig().getConfigValue("app_type");
	}

	public Context getContext() {
		return this.context;
	}

	public AppConfig getParamConfig() {
		return paramConfig;
	}
}
