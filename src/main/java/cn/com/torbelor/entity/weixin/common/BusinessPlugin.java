/*
 * Contract for plugins: handle takes one SystemMessage and returns the reply message, and
 * getAvailableParams lists the plugin's Param entries.
 */
package cn.com.torbelor.entity.weixin.common;

import cn.com.torbelor.entity.weixin.message.SystemMessage;

import com.sxit.entity.weixin.Param;

import java.util.List;

/**
 * 业务插件：处理消息并给出回复
 */
public interface BusinessPlugin {

	public SystemMessage handle(SystemMessage message);

	public List<Param> getAvailableParams();
}
