/*
 * A serializable bean for one logged message between a public account and a follower. It records
 * who took part (enterprise, public account, openId), which way the message went and what kind it
 * was, and the payload fields for text, picture or link messages. It also keeps a send status and
 * a time. Every field is a String with a plain get/set pair, so ids and flags are handled as text
 * and nothing is checked or derived here.
 */
package com.sxit.entity.weixin;

import java.io.Serializable;

/**
 * 消息日志；direction 1 收到，2 发出
 */
public class WzWeiXinMessageLog implements Serializable {

	private static final long serialVersionUID = 1L;
	private String logId;
	private String enterpriseId;
	/**
	 * Held as text, unlike the Long accountId of the other beans; the Weibo query test seeds rows
	 * with public_account_id '30' as a string.
	 */
	private String publicAccountId;
	private String openId;
	/**
	 * Because this is a String, code and SQL compare it against "1" or "2", not numbers; a value
	 * such as "01" would not equal "1".
	 */
	private String direction;
	private String type;
	private String bizName;
	private String menuName;
	private String msgKey;
	private String content;
	private String title;
	private String picUrl;
	private String url;
	private String description;
	private String resourceType;
	private String sendStatus;
	/**
	 * A String rather than a Date: no format is enforced here, so whoever fills it picks the
	 * layout, and sorting works only if that layout orders well as text.
	 */
	private String time;

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public String getPublicAccountId() {
		return publicAccountId;
	}

	public void setPublicAccountId(String publicAccountId) {
		this.publicAccountId = publicAccountId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBizName() {
		return bizName;
	}

	public void setBizName(String bizName) {
		this.bizName = bizName;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMsgKey() {
		return msgKey;
	}

	public void setMsgKey(String msgKey) {
		this.msgKey = msgKey;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
