/*
 * Reads two URL prefixes from SystemConfig and returns an empty string instead of null when a
 * parameter is absent, so string concatenation never yields "null".
 */
package cn.com.torbelor.weixin.activity;

import cn.com.torbelor.weixin.system.SystemConfig;

public class Common {

	/**
	 * 文件服务器地址前缀（系统参数 filepath）
	 */
	public static String getFilepath() {
		String path = SystemConfig.getInstance().getString("filepath");
		return path == null ? "" : path;
	}

	/**
	 * 本应用的外网地址（系统参数 wxpath）
	 */
	public static String getWxpath() {
		String path = SystemConfig.getInstance().getString("wxpath");
		return path == null ? "" : path;
	}
}
