/*
 * Links a customer GUID to a Weixin id. CustomerServiceImpl returns a list of these for a
 * weixinId, and cstGUID reads 0 until set.
 */
package cn.com.torbelor.weixin.entity;

import java.io.Serializable;

/**
 * 客户与微信号的绑定
 */
public class CstAuth implements Serializable {

	private static final long serialVersionUID = 1L;
	private long cstGUID;
	private String weixinId;

	public long getCstGUID() {
		return cstGUID;
	}

	public void setCstGUID(long cstGUID) {
		this.cstGUID = cstGUID;
	}

	public String getWeixinId() {
		return weixinId;
	}

	public void setWeixinId(String weixinId) {
		this.weixinId = weixinId;
	}

}
