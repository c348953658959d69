/*
 * Turns outgoing system messages into JSON bodies with touser and msgtype fields, chosen by
 * message type: 1 text, 2 image, 3 news. Parsing is not done here and returns null, and image
 * output is an empty string. Text and news bodies both take the recipient's openId; while the
 * inherited fixed flag is false, openid and accountid are also added to links in the text or to
 * each article URL through SystemUtil. Relative picture paths are made absolute against the
 * image_server_addr setting.
 */
package cn.com.torbelor.weixin.message;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.common.WeixinUser;
import cn.com.torbelor.entity.weixin.message.ImageMessage;
import cn.com.torbelor.entity.weixin.message.ImageTextMessage;
import cn.com.torbelor.entity.weixin.message.ImageTextMessageItem;
import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.entity.weixin.message.TextMessage;
import cn.com.torbelor.weixin.system.SystemConfig;
import cn.com.torbelor.weixin.system.SystemUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.util.JSONUtils;

/**
 * JSON消息解析代理
 */
public class JSONStrategy extends ProfileStrategy {

	/**
	 * 解析消息内容
	 * @param content 消息内容
	 * @return
	 */
	@Override
	public SystemMessage parseMessage(String content) {
		// Returns null for every input, so MessageEngine.parseMessage yields null with this
		// strategy.
		return null;
	}

	/**
	 * 转换输出消息字符串
	 * @param s 消息对象
	 * @return
	 */
	@Override
	public String convertToMessageString(SystemMessage s) {
		// A null message, or any type other than 1 to 3, gets this plain notice text instead of
		// JSON.
		String ret = "暂不支持此类消息";
		if( null == s ) return ret;
		// Each cast relies on getType matching the concrete subclass; a mismatch throws
		// ClassCastException.
		switch(s.getType()){
			case 1 : {//text message
				ret = textMessageToString( (TextMessage)s );
				break ;
			}
			case 2 : { //image message
				ret = imageMessageToString( (ImageMessage)s);
				break ;
			}
			case 3 : { //news/image-text meesage
				ret = imageTextMessageToString((ImageTextMessage)s );
				break ;
			}
		}
		return ret;
	}
	
	
	private String textMessageToString( TextMessage tm ){
		// The content placeholder is unquoted because JSONUtils.quote supplies the quotes and
		// escaping; openId is inserted raw between fixed quotes.
		String temp = "{\"touser\":\"%1$s\",\"msgtype\":\"%2$s\",\"text\":{\"content\":%3$s}}" ;
		WeixinUser u = tm.getWeixinUser();
		// The account is only read while fixed is false, but then it must be non-null, unlike the
		// news path, which checks it.
		EnterpriseAccount account = tm.getEnterpriseAccount();
		String sValue = tm.getContent();
		String openId = u.getOpenId();
		if (!fixed) {
			Map<String, String> param = new HashMap<String, String>();
			// Keys are lowercased, so the parameter names become openid and accountid.
			param.put("openId".toLowerCase(), openId);
			param.put("accountid".toLowerCase(), account.getAccount());
			sValue = SystemUtil.findAndLinkAppend(sValue,param);
		}
		
		// 内容按JSON字符串转义，换行、引号不破坏消息
		return String.format(temp, openId, "text", JSONUtils.quote(sValue) );
	}
	/**
	 * 图文消息转成JSON字符串
	 * @param tm
	 * @return
	 */
	private String imageTextMessageToString( ImageTextMessage tm ){
		EnterpriseAccount account = tm.getEnterpriseAccount();
		List<ImageTextMessageItem> items = tm.getItems();
		// A null item list counts as empty and produces an empty articles array.
		int size = null == items ? 0 : items.size();
		StringBuilder builder = new StringBuilder("");

		// 页面链接解析带参数
		String openId = tm.getWeixinUser().getOpenId();
		if (size > 0) {
			int i = 0;
			for (ImageTextMessageItem d : items) {
				String temp = "{\"title\":%1$s,\"description\":%2$s,\"url\":%3$s,\"picurl\":%4$s}";
				String picUrl = fullPath(d.getPicUrl());
				String url = d.getUrl();
				if (!fixed) {
					Map<String, String> param = new HashMap<String, String>();
					param.put("openId".toLowerCase(), openId);
					// Without an account only openid is appended to the article URL.
					if (account != null) {
						param.put("accountid".toLowerCase(), account.getAccount());
					}
					url = SystemUtil.appendParam(url, param);
				}

				temp = String.format(temp, JSONUtils.quote(d.getTitle()),
						JSONUtils.quote(d.getDescription()), JSONUtils.quote(url), JSONUtils.quote(picUrl));
				// Joins articles with commas: with 3 items, commas follow the first and second,
				// and none follows the third.
				i++;
				if (i == items.size()) {
					builder.append(temp);
				} else {
					builder.append(temp).append(",");
				}
			}
		}

		String resp = "{\"touser\":\"%1$s\",\"msgtype\":\"%2$s\",\"news\":{\"articles\":[%3$s]}}";
		return String.format(resp, openId, "news", builder.toString());
	}
	
	/**
	 * 将img-src转换为全路径
	 * @param imgSrc
	 * @return
	 */
	private String fullPath( String imgSrc ){
		// Null and absolute http or https paths, matched case-insensitively, are returned
		// unchanged.
		if(imgSrc == null || imgSrc.toLowerCase().startsWith("http://") || imgSrc.toLowerCase().startsWith("https://")) return imgSrc ;
		String base = SystemConfig.getInstance().getString("image_server_addr");
		// The base must be set whenever a relative path appears. It gets a trailing slash and a
		// leading slash on the path is dropped, so "/pics/a.jpg" becomes base + "pics/a.jpg" with
		// a single slash between them.
		if(!base.endsWith("/")) base = base +"/" ;
		if(imgSrc.toLowerCase().startsWith("/"))
			imgSrc = base + imgSrc.substring(1);
		else imgSrc =  base + imgSrc ;
		return imgSrc ;
	}
	
	/**
	 * 图片消息转成JSON
	 * @param tm
	 * @return
	 */
	private String imageMessageToString( ImageMessage tm ){
		
		// Image messages always render as an empty string.
		return "";
	}
}
