/*
 * Base for strategies that parse incoming content into a SystemMessage and render a SystemMessage
 * back to text. The constructor reads sys_fix_params once, so every subclass instance carries its
 * own fixed flag.
 */
package cn.com.torbelor.weixin.message;

import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.weixin.system.SystemConfig;

/**
 * 微信公众号消息模板解析引擎 支持：JSON/XML（扩展：微博消息)
 */
public abstract class ProfileStrategy {

	/**
	 * Defaults to false; while false, JSONStrategy appends openid and accountid to outgoing links.
	 */
	protected boolean fixed = false;

	/**
	 * 解析返回消息模板
	 * @param content 消息模板内容
	 * @return
	 */
	public abstract SystemMessage parseMessage(String content);

	/**
	 * 将SystemMessage对象转成消息内容
	 * @param s
	 * @return
	 */
	public abstract String convertToMessageString(SystemMessage s);

	public ProfileStrategy() {
		// A missing setting keeps false. After trimming, "0", "no" in any case, or exactly "false"
		// give false; any other value, such as "1" or "False", gives true.
		String value = SystemConfig.getInstance().getString("sys_fix_params");
		if (null != value) {
			value = value.trim();
			if (value.equals("0") || value.equalsIgnoreCase("no")
					|| value.equals("false"))
				fixed = false;
			else
				fixed = true;
		}
	}
}
