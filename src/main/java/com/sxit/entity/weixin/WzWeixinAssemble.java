/*
 * A serializable bean for one node of an account's interaction tree. It names the node and ties it
 * to its owning account and its parent by id. It also carries the settings for what the node does:
 * a message key, a plugin key with parameters, a message library key and an instruction type.
 */
package com.sxit.entity.weixin;

import java.io.Serializable;

/**
 * 交互组件（菜单树节点）
 */
public class WzWeixinAssemble implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long assembleId;
	private Long accountId;
	/**
	 * A boxed Long, so a node can have a null parent, unlike WzWeixinCustomerMenu, whose parentId
	 * is a primitive that defaults to -1.
	 */
	private Long parentId;
	private Integer type;
	private String name;
	private String msgKey;
	private String pluginKey;
	/**
	 * Plugin parameters are one opaque string; this bean neither parses nor checks them.
	 */
	private String pluginParams;
	private String messageKey;
	private Integer instructionType;

	public Long getAssembleId() {
		return assembleId;
	}

	public void setAssembleId(Long assembleId) {
		this.assembleId = assembleId;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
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
