/*
 * A serializable bean for one entry of an account's custom menu. It holds the entry's own id and
 * parent id, a display name, the click key or url it triggers, and the same plugin, message and
 * instruction settings as WzWeixinAssemble.
 */
package com.sxit.entity.weixin;

import java.io.Serializable;

/**
 * 自定义菜单；menuId 与 parentId 为 long，根菜单的 parentId 为 -1
 */
public class WzWeixinCustomerMenu implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A primitive long, so an unset menu id reads as 0 rather than null.
	 */
	private long menuId;
	/**
	 * The initializer makes every new instance a root until setParentId is called, and as a
	 * primitive it can never be null.
	 */
	private long parentId = -1;
	private Long accountId;
	private String name;
	private String msgKey;
	private String url;
	private String pluginKey;
	private String pluginParams;
	private String messageKey;
	/**
	 * Boxed, so a menu entry with no instruction type keeps null instead of 0.
	 */
	private Integer instructionType;

	public long getMenuId() {
		return menuId;
	}

	public void setMenuId(long menuId) {
		this.menuId = menuId;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMsgKey() {
		return msgKey;
	}

	public void setMsgKey(String msgKey) {
		this.msgKey = msgKey;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPluginKey() {
		return pluginKey;
	}

	public void setPluginKey(String pluginKey) {
		this.pluginKey = pluginKey;
	}

	public String getPluginParams() {
		return pluginParams;
	}

	public void setPluginParams(String pluginParams) {
		this.pluginParams = pluginParams;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public Integer getInstructionType() {
		return instructionType;
	}

	public void setInstructionType(Integer instructionType) {
		this.instructionType = instructionType;
	}

}
