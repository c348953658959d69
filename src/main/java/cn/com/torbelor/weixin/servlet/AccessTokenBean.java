/*
 * Fields of a web-authorization token reply. The property names keep their underscores, so the
 * accessors are named getAccess_token and so on. The error fields are declared here beside the
 * token fields rather than inherited from Bean.
 */
package cn.com.torbelor.weixin.servlet;

import java.io.Serializable;

/**
 * 网页授权 access_token
 */
public class AccessTokenBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String access_token;
	/**
	 * The number is stored as given; no clock time is computed from it here.
	 */
	private long expires_in;
	private String openid;
	private String refresh_token;
	private String scope;
	/**
	 * A primitive int, so a reply with no error code also reads 0.
	 */
	private int errcode;
	private String errmsg;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public long getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(long expires_in) {
		this.expires_in = expires_in;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

}
