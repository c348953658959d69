/*
 * Answers a keyword with stored news entries whose picture points at a portal URL carrying the
 * user's encrypted identity. Nickname, open id and a timestamp are joined into a query string and
 * its length is appended. The result is AES-encrypted and hex-encoded, then joined with the
 * timestamp, the URL-encoded banner image address and the enterprise account, separated by "~".
 */
package cn.com.torbelor.weixin.plugin;

import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.weixin.common.AssembleNode;
import cn.com.torbelor.weixin.message.MessageEngine;
import cn.com.torbelor.weixin.service.WeifenService;
import cn.com.torbelor.weixin.service.WeixinEnginService;
import cn.com.torbelor.weixin.util.AES;

import com.sxit.entity.weixin.WzMessageLib;
import com.sxit.entity.weixin.WzWeixinWeiFen;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class YXWiFIPlugin extends AssembleNode {
	private static final Log LOG = LogFactory.getLog(YXWiFIPlugin.class);
	@Override
	public SystemMessage handle(SystemMessage message) {
		done();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		// 获取Spring的IOC容器
		WebApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
		// 从IOC容器中获取WeixinEnginService业务组件
		WeixinEnginService service = (WeixinEnginService) ctx
				.getBean("weixinEnginService");
		// Messages that do not match this node's keyword get null rather than a reply.
		if (!isCurrentKeyword(message)) {
			return null;
		}
		String n = message.getWeixinUser().getNickname();
		String u = message.getWeixinUser().getOpenId();
		String t = sdf.format(new Date());
		String aesKey = "AES_KEY_PLACEHOLDER";
		String ssid = message.getEnterpriseAccount().getAccount();
		// A user without a nickname gets the one stored for the open id, or the open id itself
		// when no record exists.
		if(n == null || n.equals("")){
			WeifenService wfservice = (WeifenService) ctx.getBean("weifenService");
			WzWeixinWeiFen wxwf = wfservice.getWeifenByOpenId(u);
			if(wxwf != null){
				n = wxwf.getNickName();
			}else{
				n = message.getWeixinUser().getOpenId();
			}
		}
		String urlStr = "http://portal.example/yxcrm_test";  //测试
		String str = "n="+n+"&u="+u+"&t="+t;
		LOG.info("================================");
		LOG.info(str);
		LOG.info("================================");
		// The appended field is the character count of the plain query; e.g. n=ab and u=cd with
		// the 19-character timestamp give a 31-character string, so "&1=31" is appended.
		String L = String.valueOf(str.length());
		String urlStr2 = str+"&1="+L;
		LOG.info("================================");
		LOG.info(urlStr2);
		LOG.info("================================");
		byte[] encrypt2 = AES.encrypt2(urlStr2, aesKey);
		String encrypt_urlStr = AES.parseByte2HexStr(encrypt2);
		LOG.info("encrypt2==="+encrypt_urlStr);
		String img_url = "http://portal.example/yxcrm/wz/css/bgimg/login_banner01.jpg";//头图
		String uri = "";
		// If UTF-8 encoding were unsupported, uri stays empty and the link carries no parameter.
		try {
			uri = encrypt_urlStr+"~"+t+"~"+URLEncoder.encode(img_url, "UTF-8")+"~"+ssid;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url  = "http://2.2.2.1/wx.jpg?href="+uri;
		LOG.info("url==="+url);
		
		List<WzMessageLib> temp = service.queryMessageLib(getMessageKey());
		// Every entry returned for the key gets the same generated picture URL and one fixed link.
		for (WzMessageLib tempLib : temp) {
			tempLib.setPicUrl(url);
			tempLib.setUrl("http://www.baidu.com");
		}
		return MessageEngine.retriveMessage(temp);
	}
}
