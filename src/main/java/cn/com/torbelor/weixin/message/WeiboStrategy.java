package cn.com.torbelor.weixin.message;

import cn.com.torbelor.entity.weixin.message.SystemMessage;

/**
 * 微博消息解析
 */
public class WeiboStrategy extends ProfileStrategy {

	/**
	 * 将字符串消息解析成SystemMessage对象（暂不实现）
	 * @param content 字符串消息
	 * @return
	 */
	@Override
	public SystemMessage parseMessage(String content) {
		// Both methods return null, so a MessageEngine using this strategy gives null for parse
		// and convert.
		return null;
	}

	/**
	 * 将SystemMessage对象转成字符串消息（暂不实现）
	 * @param s SystemMessage对象
	 * @return
	 */
	@Override
	public String convertToMessageString(SystemMessage s) {
		return null;
	}
}
