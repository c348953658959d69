/*
 * Base for Weixin API result beans. errcode starts at 0, so a bean counts as successful until a
 * nonzero code is set.
 */
package cn.com.torbelor.entity.weixin.spi;

import java.io.Serializable;

/**
 * 微信接口结果；errcode 0 为成功
 */
public class Bean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int errcode = 0;
	private String errmsg;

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
