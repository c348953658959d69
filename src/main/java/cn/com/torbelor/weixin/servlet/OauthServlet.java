/*
 * Runs the WeChat snsapi_base authorization round trip. A request without code is redirected to
 * the WeChat authorize page, with this servlet as redirect_uri. The callback that carries code is
 * exchanged for an access token and openid, using the app secret read server-side from the account
 * named by accountid. When returnUrl is non-empty and its host matches a redirect registered for
 * that account, the user is sent there with the openid appended. Otherwise the response is left
 * empty. POST is handled exactly like GET.
 */
package cn.com.torbelor.weixin.servlet;

import cn.com.torbelor.weixin.entity.WeixinOauthRedirectBean;
import cn.com.torbelor.weixin.service.WeixinEnginService;
import cn.com.torbelor.weixin.spi.WeixinError;
import cn.com.torbelor.weixin.util.WebUtil;
import cn.com.torbelor.weixin.util.WeixinUtil;

import com.sxit.entity.weixin.WzWeixinPublicAccount;

import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.ContextLoader;

public class OauthServlet extends HttpServlet {

	private static final String RETURN_URL_PARAMNAME="returnUrl";
	private static final Log LOG = LogFactory.getLog(OauthServlet.class);
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doGet(req,resp);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		 
		//获取请求参数
		String returnUrl = req.getParameter(RETURN_URL_PARAMNAME); //授权后返回的url
		String code = req.getParameter("code"); //授权code
		String appid = req.getParameter("appid");
		String accountid = req.getParameter("accountid"); //公众账号id
		// The bean is looked up in the Spring context on each request. It both resolves the public
		// account and supplies the registered redirect list that registered() scans.
		WeixinEnginService service = (WeixinEnginService) ContextLoader.getCurrentWebApplicationContext().getBean("weixinEnginService");
		WzWeixinPublicAccount account = service.searchWeixinPublicAccountByAccount(accountid);
		// For an unknown or missing accountid the secret stays null and is passed on unchanged to
		// the token exchange.
		String appSecret = account == null ? null : account.getAppSecret(); //密钥只在服务端读取，不经过浏览器
		String type = req.getParameter("type"); //企信类型
		LOG.info("type : "+type);
		// The default is applied after the account lookup, so "-1" only ends up in the
		// redirect_uri built below; it does not change which account was found.
		if(StringUtils.isEmpty(accountid)){
			accountid="-1";
		}
		
		//封装重定向url到授权页面
        String redirect_uri = WebUtil.fullUrlEncoding(req,req.getRequestURI() + "?accountid=" + accountid + "&appid=" + appid + "&returnUrl=" + returnUrl);
        
        
        if(!"".equals(code) && code!=null ){//通过code换取网页授权access_token 
        	
        	AccessTokenBean oauth_at_bean = OauthQueryAccessTokenSpi.getOauthAccessToken(appid, appSecret, code);
        	
        	// code is still present in this request, so an invalid or expired code would never
        	// reach the else branch. Authorization is therefore restarted here with a fresh
        	// redirect.
        	if(oauth_at_bean.getErrcode() == WeixinError.INVALID_OAUTH_CODE){ //code 不存在，即过期
        		
        		//这里直接重定向，避免死循环
        		String url_oauth = "https://open.weixin.qq.com/connect/oauth2/authorize?appid="+appid+"&redirect_uri="
        		+redirect_uri+
        		"&response_type=code&scope=snsapi_base&state="+"wwc"+"#wechat_redirect";
        		
        		try {
					// Half-second pause before re-authorizing. An interrupt is only printed, and
					// the redirect still follows.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        		resp.sendRedirect(url_oauth);
        		return;
        	}
        	
        	// On this errcode the refresh endpoint is called with the refresh token from the first
        	// result, and its reply replaces oauth_at_bean entirely.
        	if(oauth_at_bean.getErrcode() == WeixinError.ACCESS_TOKEN_TIMEOUT){ //access_token超时,过期然后刷新
        		
        		String refresh_token = oauth_at_bean.getRefresh_token();
        		oauth_at_bean = OauthQueryAccessTokenSpi.getOauthAccessTokeByRefreshToken(appid, refresh_token);
        		LOG.info("============= access_token超时重取 ：errcode="+oauth_at_bean.getErrcode()+", openid="+oauth_at_bean.getOpenid()+" =======================");	
        		
        	}
        			
			String openId=oauth_at_bean.getOpenid();
			// A missing openid or access token ends the request with an empty response: no
			// redirect and no error page.
			if(openId==null || "".equals(openId)){
				return;
			}
			String accessToken=oauth_at_bean.getAccess_token();
        	if(accessToken == null || "".equals(accessToken)){
				return;
			}

        	// Both conditions must hold. With an empty or unregistered returnUrl nothing is sent
        	// to the browser, yet the log line below still runs.
        	if(!StringUtils.isEmpty(returnUrl) && registered(service, account, returnUrl)){
        		returnUrl = WeixinUtil.addEncodeOpenid(returnUrl, openId, accountid);
        		
        		try {
        			resp.sendRedirect(returnUrl);
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	
        	LOG.info("========== 取得openid， 放入session，并重定向到returnUrl："+returnUrl);
        	
		}else{ //返回用户授权code
			String url_oauth = "https://open.weixin.qq.com/connect/oauth2/authorize?appid="+appid+"&redirect_uri="
	        		+redirect_uri+
	        		"&response_type=code&scope=snsapi_base&state="+"wwc"+"#wechat_redirect";
			LOG.info("============= 拼装重定向url ：appid="+appid+" =======================");
			resp.sendRedirect(url_oauth);
		}
        
	}

	/**
	 * returnUrl 的主机须登记在该公众号的 wz_weixin_oauth_redirect 中，避免把用户带到任意站点
	 */
	private static boolean registered(WeixinEnginService service, WzWeixinPublicAccount account, String returnUrl) {
		for (WeixinOauthRedirectBean redirect : service.getOauthRedirect()) {
			try {
				String host = new URI(redirect.getRedirectUrl()).getHost();
				// A registered URL with no host gives null and is skipped. A parse failure in
				// either URL is swallowed by the catch and counts as no match.
				if (redirect.getAccountId() == account.getAccountId() && host != null
						&& host.equalsIgnoreCase(new URI(returnUrl).getHost())) {
					return true;
				}
			} catch (Exception e) {
				// 无法解析的地址不算登记
			}
		}
		return false;
	}
	
}
