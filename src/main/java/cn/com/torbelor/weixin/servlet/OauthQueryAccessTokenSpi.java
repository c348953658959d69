/*
 * Exchanges WeChat web-authorization credentials for a token: each method fills a configured
 * endpoint URL, sends a GET through the shared HTTP client manager and maps the JSON reply into an
 * AccessTokenBean. Both methods follow the same path. A reply carrying errcode fills only the
 * error fields, and any exception inside the request is turned into errcode -100 rather than
 * propagated.
 */
package cn.com.torbelor.weixin.servlet;

import cn.com.torbelor.weixin.spi.WebHttpClientManager;
import cn.com.torbelor.weixin.system.SystemConfig;

import java.text.MessageFormat;

import net.sf.json.JSONObject;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class OauthQueryAccessTokenSpi{
	/**
	 * Shared by both static methods, so every token request goes through this one manager.
	 */
	private static WebHttpClientManager clientMgr = WebHttpClientManager.getConnectionManager();
	private static SystemConfig systemConfig = SystemConfig.getInstance();
	
	/**
	 * 通过code换取网页授权access_token
	 */
	public static AccessTokenBean getOauthAccessToken(String appid,String secret,String code){
		// The configured pattern is filled by MessageFormat, with {0}, {1} and {2} taking appid,
		// secret and code in that order.
		String url = MessageFormat.format(systemConfig.getString("get_oauth_access_token_interfaces_url"),appid,secret,code);
		JSONObject json=null;
		
		AccessTokenBean atb=new AccessTokenBean();
		
		try {
			
			HttpGet httpget = new HttpGet(url);
			
			HttpResponse response = clientMgr.service(httpget);
			
			String out = clientMgr.getContent(response);
			json = JSONObject.fromObject(out);
			
			// Success is recognised only by the absence of errcode. A success reply missing any of
			// the five fields throws inside the try and ends in the -100 branch.
			if(!json.has("errcode")){
				
				atb.setAccess_token(json.getString("access_token"));
				atb.setExpires_in(json.getLong("expires_in"));
				atb.setOpenid(json.getString("openid"));
				atb.setRefresh_token(json.getString("refresh_token"));
				atb.setScope(json.getString("scope"));
				
			}else{
				atb.setErrcode(json.getInt("errcode"));
				atb.setErrmsg(json.getString("errmsg"));
			}
		
		}catch (Exception e) {
			e.printStackTrace();
			// -100 marks a local failure such as a network, parse or missing-field error, kept
			// apart from errcodes returned by the service.
			atb.setErrcode(-100);
			atb.setErrmsg("系统错误");
			
		}
		return atb;
		
	}
	
	/**
	 * 通过refresh_token刷新网页授权access_token
	 */
	public static AccessTokenBean getOauthAccessTokeByRefreshToken(String appid,String refresh_token){
		// Only two placeholders here: {0} is appid and {1} is refresh_token.
		String url = MessageFormat.format(systemConfig.getString("get_oauth_refresh_access_token_interfaces_url"),appid,refresh_token);
		
		JSONObject json=null;
		
		AccessTokenBean atb = new AccessTokenBean();
		
		try {
			
			HttpGet httpget = new HttpGet(url);
			
			HttpResponse response = clientMgr.service(httpget);
			
			String out = clientMgr.getContent(response);
			
			json = JSONObject.fromObject(out);
			
			
			if(!json.has("errcode")){
				
				atb.setAccess_token(json.getString("access_token"));
				atb.setExpires_in(json.getLong("expires_in"));
				atb.setOpenid(json.getString("openid"));
				atb.setRefresh_token(json.getString("refresh_token"));
				atb.setScope(json.getString("scope"));
				
			}else{
				atb.setErrcode(json.getInt("errcode"));
				atb.setErrmsg(json.getString("errmsg"));
			}
		
		}catch (Exception e) {
			e.printStackTrace();
			atb.setErrcode(-100);
			atb.setErrmsg("系统错误");
			
		}
		return atb;
		
	}

}
