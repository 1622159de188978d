/*
 * Holds one named setting at three levels. getConfig and toString return the user value if it is
 * set, else the local value, else the default given to the constructor. cycle and save are stored
 * and read back unchanged.
 */
package app.config2;

/**
 * 配置属性条目
 */
public class ConfigEntry {
	private String name;
	private String defaultConfig;
	private String localConfig;
	private String userConfig;
	private int cycle;
	private int save;
	
	public ConfigEntry(String name,String defaultConfig,int cycle,int save){
		this.name = name;
		this.defaultConfig = defaultConfig;
		this.cycle = cycle;
		this.save = save;
	}
	
	public String getConfig(){
		// Only null counts as unset, so an empty user or local value still wins over the levels
		// below it.
		if (userConfig != null) {
			return userConfig;
		}else if (localConfig != null) {
			return localConfig;
		}else {
			return defaultConfig;
		}
	}
	
	public String getUserConfig() {
		return userConfig;
	}

	public void setUserConfig(String userConfig) {
		this.userConfig = userConfig;
	}
	public void setLocalConfig(String localConfig) {
		this.localConfig = localConfig;
	}
	public int getCycle() {
		return cycle;
	}
	public String getName() {
		return this.name;
	}
	public int getSave() {
		return save;
	}
	@Override
	public String toString() {
		return this.getConfig();
	}
}
