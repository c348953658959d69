/*
 * A serializable bean that registers a plugin under pluginKey, the key that the assemble, menu and
 * public-account beans store, together with a display name, a class name and a description.
 */
package com.sxit.entity.weixin;

import java.io.Serializable;

/**
 * 插件注册
 */
public class WzWeixinPlugin implements Serializable {

	private static final long serialVersionUID = 1L;
	private String pluginKey;
	private String pluginName;
	/**
	 * Kept as a plain string; the bean does no class loading or checking, and the DAO test stores
	 * x.Y here.
	 */
	private String pluginClass;
	private String description;

	public String getPluginKey() {
		return pluginKey;
	}

	public void setPluginKey(String pluginKey) {
		this.pluginKey = pluginKey;
	}

	public String getPluginName() {
		return pluginName;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public String getPluginClass() {
		return pluginClass;
	}

	public void setPluginClass(String pluginClass) {
		this.pluginClass = pluginClass;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
