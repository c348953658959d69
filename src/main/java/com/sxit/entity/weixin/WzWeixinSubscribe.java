/*
 * A serializable bean that records one subscribe or unsubscribe by a follower (openId) on an
 * account, with a status code and a creation time held as text.
 */
package com.sxit.entity.weixin;

import java.io.Serializable;

/**
 * 关注/取消关注日志
 */
public class WzWeixinSubscribe implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long accountId;
	private String openId;
	/**
	 * A primitive int, so an unset status reads as 0; the meaning of each value is set by the
	 * callers.
	 */
	private int status;
	private String createTime;

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
