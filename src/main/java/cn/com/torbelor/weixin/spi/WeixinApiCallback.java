/*
 * Receives a reason code and a SystemMessage when a callback fires.
 */
package cn.com.torbelor.weixin.spi;

import cn.com.torbelor.entity.weixin.message.SystemMessage;

public interface WeixinApiCallback {

	public void callback(int reason, SystemMessage msg);
}
