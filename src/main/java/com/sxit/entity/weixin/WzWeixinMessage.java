/*
 * A serializable bean for one message attached to an interaction component (assembleId) or to a
 * custom menu (menuId). Its body is made of a title, text content, a picture url and a link url.
 */
package com.sxit.entity.weixin;

import java.io.Serializable;

/**
 * 交互消息（组件或菜单下的消息）
 */
public class WzWeixinMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long messageId;
	/**
	 * Both owner ids are boxed Longs, so the one that does not apply can stay null; nothing here
	 * makes exactly one of them be set.
	 */
	private Long assembleId;
	private Long menuId;
	private String title;
	private String content;
	private String picUrl;
	private String url;

	public Long getMessageId() {
		return messageId;
	}

	public void setMessageId(Long messageId) {
		this.messageId = messageId;
	}

	public Long getAssembleId() {
		return assembleId;
	}

	public void setAssembleId(Long assembleId) {
		this.assembleId = assembleId;
	}

	public Long getMenuId() {
		return menuId;
	}

	public void setMenuId(Long menuId) {
		this.menuId = menuId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
