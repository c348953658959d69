/*
 * Static helpers for the message-entry servlet. Two switches map WeChat's numeric message type to
 * a log type name and a business label, and a string filter strips or escapes characters in
 * request parameters.
 */
package cn.com.torbelor.weixin.servlet;

class ServletUtil {
	
	/**
	 * <p>根据微信消息类型获得自定义消息类型
	 * @param type
	 * @return
	 */
	public static String getMsgType(int type){
		// Type 5, type 11 and any other unlisted number fall through to "text".
		String str = "text";
		switch(type){
		case 1:
			str="text";
			break;
		case 2:
			str="image";
			break;
		case 3:
			str="news";
			break;
		case 4:
			str="music";
			break;
		case 6:
			str="location";
			break;
		case 7:
			str="subscribe";
			break;
		case 8:
			str="unsubscribe";
			break;
		case 9:
			str="click";
			break;
		case 10:
			str="link";
			break;
		default:
			break;
		}
		return str;
	}
	
	/**
	 * <p>根据微信消息类型获得自定义业务名称
	 * @param type
	 * @return
	 */
	public static String getBizName(int type){
		// Unlisted types, including 5, keep "text". Types 1 to 4 share one label, and 11 shares
		// the menu-click label with 9.
		String bizName = "text";
		switch(type){
		case 1:
			bizName="指令互动";
			break;
		case 2:
			bizName="指令互动";
			break;
		case 3:
			bizName="指令互动";
			break;
		case 4:
			bizName="指令互动";
			break;
		case 6:
			bizName="位置消息";
			break;
		case 7:
			bizName="用户关注";
			break;
		case 8:
			bizName="取消关注";
			break;
		case 9:
			bizName="菜单点击";
			break;
		case 10:
			bizName="链接消息";
			break;
		case 11:
			bizName="菜单点击";
			break;
		default:
			break;
		}
		return bizName;
	}
	
	public static String filterDangerString(String value) {
		if (value == null) {
			return null;
		}
		// Replacements run in order, so ";" is removed before & becomes &amp;, and the later &lt;
		// and &gt; are not escaped again. Example: a<b&c becomes a&lt;b&amp;c. Pipes, semicolons,
		// @, quotes, parentheses, +, line breaks, the word script and several percent-encoded
		// forms are removed outright.
		return value.replaceAll("\\|", "").replaceAll(";","").replaceAll("&", "&amp;").replaceAll("@", "").replaceAll("'","").replaceAll("\"", "").replaceAll("\\'","").replaceAll("\\\"", "")
		.replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\\(","").replaceAll("\\)", "").replaceAll("\\+","").replaceAll("\r", "").replaceAll("\n", "").replaceAll("script", "")
		.replaceAll("%27", "").replaceAll("%22", "").replaceAll("%3E", "").replaceAll("%3C","").replaceAll("%3D", "").replaceAll("%2F", "");
	}
	
}
