/*
 * Message library entry keyed by messageKey, with a type string and text fields for title,
 * content, description, picture url and link url. Every field is a plain get/set pair with no
 * checks.
 */
package com.sxit.entity.weixin;

import java.io.Serializable;

/**
 * 消息库条目；一个 news 的 messageKey 下可有多条图文
 */
public class WzMessageLib implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Long, null until assigned.
	 */
	private Long messageId;
	private String messageKey;
	/**
	 * Free text; this class does not restrict it to known values.
	 */
	private String type;
	private String title;
	private String content;
	private String description;
	private String picUrl;
	private String url;
	/**
	 * Boxed Integer, so it can be null, and unboxing a null one into an int throws
	 * NullPointerException.
	 */
	private Integer status;

	public Long getMessageId() {
		return messageId;
	}

	public void setMessageId(Long messageId) {
		this.messageId = messageId;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

}
