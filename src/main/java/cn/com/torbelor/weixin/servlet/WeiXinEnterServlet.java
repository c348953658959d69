/*
 * Entry point for WeChat server pushes to a public account. The account is chosen by the
 * accountsID parameter and the signature built from its token is verified. The XML body is then
 * parsed into a SystemMessage, handed to the WeixinEngine, and the engine's reply is serialized
 * back as XML. Inbound and outbound messages are logged on a five-thread pool so logging runs
 * apart from the reply; inbound messages other than subscribe events also refresh the follower's
 * last-active time. handleRequest returns null on every path.
 */
package cn.com.torbelor.weixin.servlet;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.message.EventMessage;
import cn.com.torbelor.entity.weixin.message.ImageMessage;
import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.entity.weixin.message.TextMessage;
import cn.com.torbelor.entity.weixin.message.VoiceMessage;
import cn.com.torbelor.weixin.common.WeixinEngine;
import cn.com.torbelor.weixin.message.ProfileStrategy;
import cn.com.torbelor.weixin.message.XmlStrategy;
import cn.com.torbelor.weixin.service.MessageLogService;
import cn.com.torbelor.weixin.service.WeifenService;
import cn.com.torbelor.weixin.service.WeixinEnginService;

import com.sxit.entity.weixin.WzWeiXinMessageLog;
import com.sxit.entity.weixin.WzWeixinCustomerMenu;
import com.sxit.entity.weixin.WzWeixinPublicAccount;
import com.sxit.entity.weixin.WzWeixinWeiFen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 微信端口
 
 */
public class WeiXinEnterServlet extends HttpServlet {
	private static final long serialVersionUID = -1510942756134717760L;
	private static Logger logger = Logger.getLogger(WeiXinEnterServlet.class);
	private static WeixinEngine wxengine = WeixinEngine.getInstance();
	/**
	 * One pool serves all requests to this servlet instance. Log writes may still run after the
	 * reply is sent, and destroy() shuts the pool down.
	 */
	private ExecutorService es=Executors.newFixedThreadPool(5);
	private  WeixinEnginService weixinEnginService;
	private  MessageLogService messageLogService;
	private  WeifenService weifenService;
	
	/**
	 * Beans are fetched in the constructor, so the Spring root context must already be started
	 * when the container creates this servlet.
	 */
	public WeiXinEnterServlet() { 
		super();
		WebApplicationContext context=ContextLoader.getCurrentWebApplicationContext();
		weixinEnginService=(WeixinEnginService)context.getBean("weixinEnginService");
		messageLogService=(MessageLogService)context.getBean("messageLogService");
		weifenService=(WeifenService)context.getBean("weifenService");
	}
	
	
	@Override
	public void destroy() {
		es.shutdown();
		super.destroy();
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doGet(req, resp);
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException ,IOException {
		
		String ret = handleRequest(req,resp);
		String redirect = getInitParameter(ret);
		
		if(redirect==null || redirect.length()<1) return;
		
		if(redirect.charAt(0)=='/'){
			resp.sendRedirect(getServletContext().getContextPath()+redirect);
		}
		else if(redirect.toLowerCase().startsWith("http://")){
			resp.sendRedirect(redirect);
		}
		else{
			resp.sendRedirect("http://"+redirect);
		}
	}
	
	/**
	 * 
	 * @param request
	 * @param response
	 * @return
	 * 处理微信消息接入
	 */
	protected String handleRequest(HttpServletRequest request, HttpServletResponse response) {
		//获取微信公众号
		WzWeixinPublicAccount wzweixin = this.retrivePublicAccount(request);
		// An unknown or missing account produces no body and skips the signature check.
		if(wzweixin==null)
			return null;
		final EnterpriseAccount enp=copyFrom(wzweixin);
		
		try {
	        
			//接入验证
			if (!checkSignature(request, response,enp)) {
				logger.warn("接入验证失败");
				return null;
			}
			final String xml=this.readStreamParameter(request.getInputStream());
			ProfileStrategy parser = new XmlStrategy();
			
			//解析微信推送的message
			final SystemMessage 	popmsg = parser.parseMessage(xml);
			if(popmsg==null)  return null;
			popmsg.setEnterpriseAccount(enp);
			// The inbound log (direction 1) is queued before the engine runs, so logging and
			// message handling can proceed at the same time.
			es.execute(
					new Runnable(){

						@Override
						public void run() {
							try {
								saveWeixinMessageLog(popmsg,1);
							} catch (Exception e) {
								logger.error("saveWeixinMessageLog error", e);
							}
						}
				
			});
			
			final SystemMessage pushmsg = wxengine.handle(popmsg);
			
			//无任何响应时直接返回
			if(0==pushmsg.getType()){
				return null;
			}
			es.execute(new Runnable(){

				@Override
				public void run() {
					try {
						saveWeixinMessageLog(pushmsg,2);
					} catch (Exception e) {
						logger.info(" saveWeixinMessageLog error ");
						logger.error("", e);
					}
				}
		
			});

			// The reply's account field is set to the ToUserName read from the inbound XML just
			// before serialization.
			String weixinNo = getFromXMLStr(xml, "ToUserName");
			pushmsg.getEnterpriseAccount().setAccount(weixinNo);
			String out = parser.convertToMessageString(pushmsg);
			System.out.println(out);
			print(response,out);
		} catch (Exception e) {
			logger.error("处理响应异常", e);
		}
		return null;
	}
	
	/**
	 * @param request
	 * @return
	 * 获取公众号
	 */
	WzWeixinPublicAccount retrivePublicAccount(HttpServletRequest request){
		 // The parameter is filtered before the lookup. A null or blank result skips the lookup
		 // entirely.
		 String accountsID= ServletUtil.filterDangerString(request.getParameter("accountsID"));
		 if(accountsID==null || accountsID.trim().length()==0){
			 return null;
		 }
		 return	weixinEnginService.searchWeixinPublicAccountByAccount(accountsID);
	}
	/**
	 * <p>复制WzWeixinPublicAccount中的数据到中间类EnterpriseAccount
	 * @param publicAccount
	 * @return
	 */
	private EnterpriseAccount copyFrom(WzWeixinPublicAccount publicAccount){
		// Flat field-by-field copy. The description is stored both as desc and as the "desc"
		// attribute.
		EnterpriseAccount ea = new EnterpriseAccount();
		ea.setId(publicAccount.getAccountId());
		ea.setType(publicAccount.getType());
		ea.setAccount(publicAccount.getAccount());
		ea.setAccountName(publicAccount.getAccountName());
		ea.setAccountPassword(publicAccount.getAccountPassword());
		ea.setWelcomeKey(publicAccount.getWelcomeKey());
		ea.setDefaultKey(publicAccount.getDefaultKey());
		ea.setAppId(publicAccount.getAppId());
		ea.setAppSecret(publicAccount.getAppSecret());	
		ea.setToken(publicAccount.getToken());
		ea.setProfileId(publicAccount.getProfileId());
		ea.setBackRootKeyword(publicAccount.getReturnMenuKey());
		ea.setStatus(publicAccount.getStatus());
		ea.setDesc(publicAccount.getDescription());
		ea.setAttribute("desc",publicAccount.getDescription());
		ea.setPluginKey(publicAccount.getPluginKey());
		return ea;
	}
	
	/**
	 * Builds and saves one log row. Direction 1 is inbound and 2 is outbound, and only inbound
	 * rows get a business name. Type-specific fields come from casting msg to the subclass for its
	 * type number. Type 6 returns before saving, so it is neither logged nor counted as activity.
	 */
	private WzWeiXinMessageLog saveWeixinMessageLog(SystemMessage msg,int direction){
		  WzWeiXinMessageLog log =  new WzWeiXinMessageLog();
		  int msgType=msg.getType();
		  log.setDirection(direction+"");	 
		  log.setEnterpriseId("1");
		  log.setResourceType("1");
		  log.setSendStatus("0");
		  // Defaults to the current time in milliseconds. Menu events below replace it with the
		  // event key or with the matched menu's own key.
		  log.setMsgKey(System.currentTimeMillis()+"");
		  log.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
	      log.setPublicAccountId(msg.getEnterpriseAccount().getId()+"");
	      log.setType(ServletUtil.getMsgType(msgType));
	      if(direction==1){
	    	  log.setBizName(ServletUtil.getBizName(msgType));
	      }
	      log.setOpenId(msg.getWeixinUser().getOpenId());
	      
	      if(msgType==1){
				TextMessage tmsg= (TextMessage)msg;
				log.setContent(tmsg.getContent());
			}
	      else if(msgType==2){
				ImageMessage imsg= (ImageMessage)msg;
				log.setTitle(imsg.getTitle());
				log.setPicUrl(imsg.getPicUrl());
			}
			else if(msgType==6){
				return null;
			}
			else if(msgType==4){
				VoiceMessage vmsg= (VoiceMessage)msg;
				log.setUrl(vmsg.getUrl());
				log.setTitle(vmsg.getTitle());
				log.setDescription(vmsg.getDescription());
			}
			else if(msgType==9){
				EventMessage emsg= (EventMessage)msg;
				// Type 9 looks up the menu by event key, type 11 by URL plus account id. An
				// unmatched menu is recorded under a fixed unknown label.
				WzWeixinCustomerMenu menu = messageLogService.getCustomerMenuByKey(emsg.getEventKey());
				if(menu!=null){
					log.setMenuName(menu.getName());
				}else{
					log.setMenuName("未知");
				}
				log.setMsgKey(emsg.getEventKey());
			}
			else if(msgType==11){
				EventMessage emsg= (EventMessage)msg;
				
				Map paramMap = new HashMap();
				paramMap.put("url", emsg.getEventKey());
				paramMap.put("accountId", msg.getEnterpriseAccount().getId()+"");
				
				WzWeixinCustomerMenu menu = messageLogService.getCustomerMenuByUrl(paramMap);
				if(menu!=null){
					log.setMenuName(menu.getName());
					log.setMsgKey(menu.getMsgKey());
				}else{
					log.setMenuName("未知");	
				}
			}
			
	      messageLogService.save(log);
	    
	      
	      
	      // Subscribe (7) and unsubscribe (8) are excluded. A follower not found by openid and
	      // account is left untouched.
	      if(direction==1 && msgType!=7 && msgType!=8){ //更新微粉最后活跃时间
	    	  Map paramMap = new HashMap();
	    	  paramMap.put("openId",msg.getWeixinUser().getOpenId());
	    	  paramMap.put("publicAccount",msg.getEnterpriseAccount().getId()+"");
	    	  
	    	  WzWeixinWeiFen wxWeifen = weifenService.getWeifenByOpenIdAndPublicAccount(paramMap);
	    	  
	    	  if(wxWeifen != null){
		    	  wxWeifen.setLastActTime(new Date());
		    	  weifenService.update(wxWeifen);
	    	  }
	      }
	     
	      return log;
	}
	
	/**
	 * Parses the whole XML again and returns the text of the first element with this tag. It
	 * returns the empty string when the tag is absent or parsing fails, and null for an element
	 * with no children.
	 */
	public static String getFromXMLStr(String strXML, String tagName) {
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		Document doc = null;
		InputSource is = null;
		String result = "";

		try {
			dbf = DocumentBuilderFactory.newInstance();
			//禁止解析外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
			is = new InputSource(new StringReader(strXML));
			doc = db.parse(is);

			NodeList nl = doc.getElementsByTagName(tagName);
			Node n = nl.item(0);

			if (n.hasChildNodes()) {
				result = n.getFirstChild().getNodeValue();
			} else
				result = null;

		} catch (Exception e) {

		} finally {
			dbf = null;
			db = null;
			doc = null;
			is = null;
		}
		return result;
	}
	
	/**
	 * <p>微信公众号接入消息验证</p>
	 * @param request
	 * @param response
	 * @param enterprisePublic
	 * @return
	 */
	public boolean checkSignature(HttpServletRequest request,HttpServletResponse response,EnterpriseAccount enterprisePublic) {
		
		String signature = request.getParameter("signature");
		String timestamp = request.getParameter("timestamp");
		String nonce = request.getParameter("nonce");
		
		if(signature == null || timestamp == null || nonce == null){
			return false;
		}
		
		// Token, timestamp and nonce are sorted, concatenated, hashed with SHA-1 and compared
		// case-insensitively with signature. Example: token "tk", timestamp "17", nonce "9a" sort
		// to "17", "9a", "tk", so the string hashed is "179atk".
		String[] strArray = new String[] { enterprisePublic.getToken(), timestamp, nonce };
		Arrays.sort(strArray);
		if (sha1Encode(arrayToString(strArray)).equalsIgnoreCase(signature)) {
			String echostr = request.getParameter("echostr");
			try {
				if (echostr != null) response.getWriter().print(echostr);
				// The writer is flushed even without echostr, which commits the response before
				// any reply XML is printed.
				response.getWriter().flush();
			} catch (java.io.IOException e) {
				logger.error("", e);
				return false;
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Closing the writer ends the response; any failure here is silently dropped.
	 */
	public void print(HttpServletResponse response,String result) {
		try {
			response.getWriter().print(result);
			response.getWriter().flush();
			response.getWriter().close();
		} catch (Exception e) {

		}
	}
	
	String arrayToString(String[] args) {
		StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < args.length; i++ ) {
			sb.append( args[i] );
		}
		return sb.toString();
	}
	
	String sha1Encode( String sourceString ) {
		String hex = null;
		try {
			// The string is encoded with the platform default charset. If hashing fails, null is
			// returned.
			hex = byte2hexString( MessageDigest.getInstance( "SHA-1" ).digest( sourceString.getBytes() ) );
		}
		catch ( Exception ex ) {
		}
		return hex;
   }
	
	String byte2hexString( byte[] bytes ) {
		StringBuffer bf = new StringBuffer( bytes.length * 2 );
		for ( int i = 0; i < bytes.length; i++ ) {
			// Each byte becomes exactly two hex digits. Values below 0x10 get a leading zero, so
			// 0x0A gives "0a", which the final uppercasing turns into "0A".
			if ( ( bytes[i] & 0xff ) < 0x10 ) {
				bf.append( "0" );
			}
			bf.append( Long.toString( bytes[i] & 0xff, 16 ) );
		}
		return bf.toString().toUpperCase();
	}
	
	/**
	 * Reads the whole body in 4 KB chunks and decodes it as UTF-8. A read error returns null
	 * rather than a partial body.
	 */
	public String readStreamParameter(ServletInputStream in) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		String result = null;
		try {
			int nRead= -1;
            byte[] data = new byte[1024 * 4];
            while ((nRead = in.read(data)) != -1){
            	bos.write(data, 0, nRead);
            }
            bos.flush();
            result = bos.toString("UTF-8");
            System.out.println(result);
		} catch (Exception e) {
			logger.error("", e);
		}
        return result;
    }
	
}
