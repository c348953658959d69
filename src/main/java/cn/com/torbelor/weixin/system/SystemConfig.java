/*
 * Process-wide parameter store: names are lower-cased on both write and read, and values live in a
 * ConcurrentHashMap.
 */
package cn.com.torbelor.weixin.system;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 系统参数（t_system_params），名称不区分大小写
 */
public class SystemConfig {

	private static SystemConfig instance = new SystemConfig();
	private Map<String, String> config = new ConcurrentHashMap<String, String>();

	public static SystemConfig getInstance() {
		return instance;
	}

	public void setConfig(String name, String value) {
		// ConcurrentHashMap rejects null values, so a null value removes the entry instead of
		// storing it.
		if (value == null) {
			config.remove(name.toLowerCase());
		} else {
			config.put(name.toLowerCase(), value);
		}
	}

	public String getString(String name) {
		return config.get(name.toLowerCase());
	}

	/**
	 * A missing name or text that is not a whole number gives defaultValue, so " 42 " gives 42 but
	 * "4.2" gives the default.
	 */
	public long getLong(String name, long defaultValue) {
		try {
			return Long.parseLong(getString(name).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
