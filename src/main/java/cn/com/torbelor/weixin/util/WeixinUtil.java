/*
 * Adds openid and accountid query parameters to a link.
 */
package cn.com.torbelor.weixin.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WeixinUtil {

	/**
	 * 在链接后追加 openid（URL 编码）和 accountid 参数
	 */
	public static String addEncodeOpenid(String url, String openId, String accountId) {
		try {
			openId = URLEncoder.encode(openId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// accountId is appended as given, without encoding. The separator is '&' when url already
		// contains '?', and '?' otherwise.
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "openid=" + openId + "&accountid=" + accountId;
	}
}
