/*
 * Plain serializable bean that ties an account id and a menu key to a redirect URL and a remark,
 * identified by redirectId; it holds data only and has no logic.
 */
package cn.com.torbelor.weixin.entity;

import java.io.Serializable;

public class WeixinOauthRedirectBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 6342884461575376111L;
	/**
	 * Primitive ids default to 0 rather than null, so an unset id reads as 0.
	 */
	private long redirectId;
	private long accountId;
	private int menukey;
	private String redirectUrl;
	private String remark;

	public long getRedirectId() {
		return redirectId;
	}

	public void setRedirectId(long redirectId) {
		this.redirectId = redirectId;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public int getMenukey() {
		return menukey;
	}

	public void setMenukey(int menukey) {
		this.menukey = menukey;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
