/*
 * Holds shared integer constants; only the Weixin business type code is defined.
 */
package cn.com.torbelor.weixin.rmi;

public class RmiParam {

	/** 业务类型：微信 */
	public static final int BIZ_TYPE_WEIXIN = 1;
}
