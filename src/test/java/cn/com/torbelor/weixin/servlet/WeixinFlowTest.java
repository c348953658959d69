/*
 * Drives the web application end to end. Requests pass through the UTF-8 encoding filter into
 * WeiXinEnterServlet and OauthServlet, both initialised on the servlet context of the started web
 * context, and the tests check the replies and the database rows they leave. start() seeds account
 * 501 with an assemble menu, custom menus, message-library entries, hall map points, a known WiFi
 * fan, a redirect host and customer bindings, plus account 502 with no default reply. The helpers
 * sign requests with token tok, wrap bodies in the platform's XML, read the Content text of
 * replies, and poll for log rows that are written on other threads.
 */
package cn.com.torbelor.weixin.servlet;

import static cn.com.torbelor.weixin.TestDb.value;
import static org.junit.Assert.*;

import cn.com.torbelor.entity.weixin.message.EmptyMessage;
import cn.com.torbelor.entity.weixin.message.EventMessage;
import cn.com.torbelor.entity.weixin.message.ImageTextMessage;
import cn.com.torbelor.entity.weixin.message.LocationsMessage;
import cn.com.torbelor.entity.weixin.message.TextMessage;
import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.common.WeixinUser;
import cn.com.torbelor.weixin.TestDb;
import cn.com.torbelor.weixin.cache.Cache;
import cn.com.torbelor.weixin.common.WeiboEngine;
import cn.com.torbelor.weixin.plugin.WeiXinYYTPlugin;
import cn.com.torbelor.weixin.spi.ApiStandIn;
import cn.com.torbelor.weixin.stub.WeixinApiStub;
import cn.com.torbelor.weixin.system.SystemConfig;
import cn.com.torbelor.weixin.util.AES;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.filter.CharacterEncodingFilter;

/**
 * The web application as web.xml joins it: Spring context and params listener, the encoding
 * filter, WeiXinEnterServlet and OauthServlet; against weixin_test and the API stand-in.
 */
public class WeixinFlowTest {

	static final String APPID = ApiStandIn.APPID, SECRET = ApiStandIn.SECRET, FAN = ApiStandIn.FAN1;
	/**
	 * The millisecond suffix gives the account name a different value on every run.
	 */
	static final String ACC = "gh_e2e" + System.currentTimeMillis();
	static WeixinApiStub stub;
	static HttpServlet weixin, oauth;
	/**
	 * One filter instance serves every call. It is initialised in start() with UTF-8 forced, so
	 * the Chinese content survives in both directions.
	 */
	static CharacterEncodingFilter encoding = new CharacterEncodingFilter();

	@BeforeClass
	public static void start() throws Exception {
		stub = ApiStandIn.start();
		// Account 501 uses token tok, which sign() matches, default key DEF for unmatched input,
		// return key 0, and a description that appears in the welcome. Account 502 has neither a
		// default key nor a description.
		TestDb.exec("INSERT INTO wz_weixin_public_account (account_id, account, account_name, default_key, app_id, app_secret, token,"
				+ " return_menu_key, description, plugin_key) VALUES (501, ?, '测试号', 'DEF', ?, ?, 'tok', '0', '为您服务', 'qrcode'),"
				+ " (502, 'gh_quiet', '无回复', NULL, ?, ?, 'tok', '0', NULL, NULL)", ACC, APPID, SECRET, APPID, SECRET);
		// The roots are ordered by sort_no, and 603 has the child 604 with msg_key 4G. 608 hangs
		// under parent 999, which does not exist, so it stays off the menu but still answers
		// qrscene_7. 607 has no message key, and 609 names an unregistered plugin but still has
		// PLAN.
		TestDb.exec("INSERT INTO wz_weixin_assemble (assemble_id, account_id, parent_id, name, msg_key, plugin_key, message_key, sort_no) VALUES"
				+ " (601, 501, -1, '话费查询', '话费', 'default', 'FEE', 1), (602, 501, -1, '营业厅', '营业厅', 'yyt', 'HALL', 2),"
				+ " (603, 501, -1, '套餐办理', '办理', NULL, 'BANLI', 3), (604, 501, 603, '4G套餐', '4G', 'default', 'PLAN', 1),"
				+ " (605, 501, -1, '无线上网', 'wifi', 'wifi', 'WIFI', 4), (606, 501, -1, '物业缴费', '物业', 'yxcustomer', 'PAY', 5),"
				+ " (607, 501, -1, '人工客服', '客服', 'customer', NULL, 6), (608, 501, 999, '扫码', 'qrscene_7', NULL, 'QR7', 0),"
				+ " (609, 501, -1, '流量包', '流量', 'nosuchplugin', 'PLAN', 7)");
		// Menu 701 answers the click key M_FEE, and menu 702 answers a VIEW of its URL.
		TestDb.exec("INSERT INTO wz_weixin_customer_menu (menu_id, account_id, parent_id, name, msg_key, url, plugin_key, message_key) VALUES"
				+ " (701, 501, -1, '查话费', 'M_FEE', NULL, 'default', 'FEE'), (702, 501, -1, '看套餐', NULL, 'http://m.example/v', 'default', 'PLAN')");
		// FEE has a relative picture path, HALL has two articles, and WIFI and PAY use other
		// types. The two long keys hold the replies the property-payment test expects for a fan
		// with no binding and for a fan with no rooms.
		TestDb.exec("INSERT INTO wz_message_lib (message_key, type, title, content, pic_url, url) VALUES"
				+ " ('FEE', 'news', '话费', '余额', 'fee.jpg', 'fee.html'), ('HALL', 'news', '营业厅', '地址', '/img/hall.jpg', 'http://h.example/a'),"
				+ " ('HALL', 'news', '营业厅二', '地址二', NULL, NULL), ('BANLI', 'text', NULL, '请选择套餐', NULL, NULL),"
				+ " ('PLAN', 'text', NULL, '4G套餐 http://p.example/x', NULL, NULL), ('DEF', 'text', NULL, '默认回复', NULL, NULL),"
				+ " ('QR7', 'text', NULL, '扫码欢迎', NULL, NULL), ('WIFI', 'news', '上网', NULL, NULL, NULL),"
				+ " ('PAY', 'music', '缴费', NULL, NULL, NULL), ('C500638C242AFE9FD8ED500415B8A699', 'text', NULL, '未绑定', NULL, NULL),"
				+ " ('D500638C242AFE9FD8ED500415B8A688', 'text', NULL, '无房间', NULL, NULL)");
		// Here x carries the 30.xx value and y the 120.xx value, matching LocationX and LocationY
		// in the hall test.
		TestDb.exec("INSERT INTO t_weixin_map (x, y, address, remark, ct_name, location_image) VALUES ('30.30', '120.30', 'far', '9-17', '远厅', '/f.jpg'),"
				+ " ('30.11', '120.11', 'near', '9-18', '近厅', '/n.jpg'), ('30.20', '120.20', 'mid', '9-19', '中厅', '/m.jpg')");
		TestDb.exec("INSERT INTO wz_weixin_weifen (open_id, public_account, nick_name) VALUES ('u_wifi', '501', 'WiFi用户')");
		TestDb.exec("INSERT INTO wz_weixin_oauth_redirect (account_id, redirect_url) VALUES (501, 'http://shop.example/')");
		// u_bound is bound but has no rooms, u_rooms has room 1-101, and u_free has no binding at
		// all.
		TestDb.exec("INSERT INTO t_cst_auth (cst_guid, weixin_id) VALUES (11, 'u_bound'), (12, 'u_rooms')");
		TestDb.exec("INSERT INTO t_my_room (cst_guid, room_name) VALUES (12, '1-101')");
		// Both servlets get the Spring context's ServletContext so they can reach its beans.
		ServletContext sc = TestDb.startWebContext().getServletContext();
		weixin = init(new WeiXinEnterServlet(), sc);
		oauth = init(new OauthServlet(), sc);
		MockFilterConfig fc = new MockFilterConfig(sc);
		fc.addInitParameter("encoding", "UTF-8");
		fc.addInitParameter("forceEncoding", "true");
		encoding.init(fc);
	}

	/**
	 * Supplies a minimal ServletConfig with no init parameters.
	 */
	static HttpServlet init(HttpServlet servlet, final ServletContext sc) throws Exception {
		servlet.init(new ServletConfig() {
			public String getServletName() {
				return "s";
			}

			public ServletContext getServletContext() {
				return sc;
			}

			public String getInitParameter(String name) {
				return null;
			}

			public java.util.Enumeration<String> getInitParameterNames() {
				return java.util.Collections.enumeration(java.util.Collections.<String> emptyList());
			}
		});
		return servlet;
	}

	/**
	 * The chain runs the encoding filter first, then the servlet.
	 */
	static MockHttpServletResponse call(Servlet servlet, MockHttpServletRequest req) throws Exception {
		MockHttpServletResponse resp = new MockHttpServletResponse();
		new MockFilterChain(servlet, encoding).doFilter(req, resp);
		return resp;
	}

	/**
	 * Sorts the parts in place, joins them and returns the lowercase SHA-1 hex; exactly three
	 * parts are read. Trace: tok, 1400000000 and n1 sort to 1400000000, n1, tok, because digits
	 * come before letters.
	 */
	static String sign(String... parts) throws Exception {
		Arrays.sort(parts);
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest((parts[0] + parts[1] + parts[2]).getBytes())) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * A null signature means the correct one; any other value is sent as given, for the refusal
	 * checks.
	 */
	static MockHttpServletRequest signed(String method, String accountsID, String signature) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest(method, "/weixin");
		req.addParameter("accountsID", accountsID);
		req.addParameter("timestamp", "1400000000");
		req.addParameter("nonce", "n1");
		req.addParameter("signature", signature == null ? sign("tok", "1400000000", "n1") : signature);
		return req;
	}

	/**
	 * FromUserName is the user and ToUserName is gh_to, which the reply turns round as its sender.
	 * The body is sent as UTF-8 bytes.
	 */
	static String post(String accountsID, String user, String type, String body) throws Exception {
		MockHttpServletRequest req = signed("POST", accountsID, null);
		req.setContent(("<xml><ToUserName><![CDATA[gh_to]]></ToUserName><FromUserName><![CDATA[" + user + "]]></FromUserName>"
				+ "<CreateTime>1400000000</CreateTime><MsgType><![CDATA[" + type + "]]></MsgType>" + body + "</xml>").getBytes("UTF-8"));
		return call(weixin, req).getContentAsString();
	}

	static String text(String user, String content) throws Exception {
		return post(ACC, user, "text", "<Content><![CDATA[" + content + "]]></Content>");
	}

	static String event(String user, String event, String more) throws Exception {
		return post(ACC, user, "event", "<Event><![CDATA[" + event + "]]></Event>" + more);
	}

	/** Waits for the rows that the servlet's log threads write. */
	static String awaitValue(String sql, String expected) throws Exception {
		// Polls up to 50 times at 100 ms intervals, about five seconds, and returns the last value
		// read, so a timeout shows up as a failed equality.
		String v = null;
		for (int i = 0; i < 50 && !String.valueOf(expected).equals(v = value(sql)); i++) {
			Thread.sleep(100);
		}
		return v;
	}

	static String content(String xml) {
		int i = xml.indexOf("<Content><![CDATA[");
		// 18 is the length of the opening marker. A reply without a Content element, such as news,
		// gives null.
		return i < 0 ? null : xml.substring(i + 18, xml.indexOf("]]></Content>"));
	}

	@Test
	public void serverCheckAndRefusedRequests() throws Exception {
		// A correct signature echoes echostr back, and a wrong one gives an empty body.
		MockHttpServletRequest get = signed("GET", ACC, null);
		get.addParameter("echostr", "e123");
		assertEquals("e123", call(weixin, get).getContentAsString());
		get = signed("GET", ACC, "bad");
		get.addParameter("echostr", "e123");
		assertEquals("", call(weixin, get).getContentAsString());
		// An unknown account, a POST with no body, and the account without a default reply all get
		// an empty body.
		assertEquals("", post("gh_nosuch", "u_x", "text", "<Content>1</Content>"));
		assertEquals("", call(weixin, signed("POST", ACC, null)).getContentAsString());
		assertEquals("", post("gh_quiet", "u_quiet", "text", "<Content>你好</Content>"));
	}

	@Test
	public void menuDialogue() throws Exception {
		// 0 is the return key, so the roots are listed by sort_no; 608 stays out because its
		// parent is not -1.
		String root = content(text("u_menu", "0"));
		assertEquals("请输入序号选择：\n【1】话费查询\n【2】营业厅\n【3】套餐办理\n【4】无线上网\n【5】物业缴费\n【6】人工客服\n【7】流量包\n\n(输入 0 返回主菜单)", root);

		String news = text("u_menu", "1");
		// Relative picture and link paths are prefixed with host and port, and the link gains
		// openid and accountid.
		assertTrue(news, news.contains("<PicUrl><![CDATA[http://127.0.0.1:8080/fee.jpg]]></PicUrl>"));
		assertTrue(news, news.contains("<Url><![CDATA[http://127.0.0.1:8080/fee.html?") && news.contains("openid=u_menu"));
		assertTrue(news, news.contains("accountid=501") && news.contains("<FromUserName><![CDATA[gh_to]]></FromUserName>"));
		// The keyword 话费 reaches row 601 directly, without using the menu number.
		assertTrue(text("u_menu", "话费").contains("<ArticleCount>1</ArticleCount>"));

		String hall = text("u_menu", "2");
		// HALL gives two articles, and only the first has a picture.
		assertTrue(hall, hall.contains("<ArticleCount>2</ArticleCount>"));
		assertTrue(hall, hall.contains("<PicUrl><![CDATA[http://127.0.0.1:8080/img/hall.jpg]]></PicUrl>"));

		// The message contains the keyword 4G of child 604, so keyword matching reaches below the
		// roots, and the PLAN link gains openid.
		String match = content(text("u_match", "我想办4G"));
		assertTrue(match, match.startsWith("4G套餐 http://p.example/x?") && match.contains("openid=u_match"));
		assertEquals("默认回复", content(text("u_other", "随便聊聊")));
		// Input that contains SQL syntax still falls through to the default reply.
		assertEquals("默认回复", content(text("u_other", "AND (")));
		// Non-text messages also get the default reply.
		assertEquals("默认回复", content(post(ACC, "u_other", "image", "<PicUrl>http://i/1.jpg</PicUrl><MediaId>m1</MediaId>")));
		// Row 609's unknown plugin key still yields its PLAN text.
		assertTrue(text("u_other", "流量").contains("4G套餐"));
	}

	@Test
	public void sessionCarriesTheDialogue() throws Exception {
		// The session lives in the memcached-backed cache, and the next steps depend on it.
		assertEquals("MemcachedCache", Cache.getInstance().getClass().getSimpleName());
		// 办理 opens 603 and the session remembers it, so the following 1 picks its child 4G.
		assertEquals("请选择套餐", content(text("u_sess", "办理")));
		assertTrue(content(text("u_sess", "1")).startsWith("4G套餐"));

		// isAllRoot makes numbers refer to the root menu, so 1 now gives the 话费 news. SystemConfig
		// is shared, which is why finally resets it.
		SystemConfig.getInstance().setConfig("isAllRoot", "1");
		try {
			text("u_root", "办理");
			assertTrue(text("u_root", "1").contains("fee.jpg"));
		} finally {
			SystemConfig.getInstance().setConfig("isAllRoot", "0");
		}

		// A one-second timeout expires during the 2.5 s sleep, so 1 is read against the root
		// again.
		SystemConfig.getInstance().setConfig("session_timeout", "1");
		try {
			text("u_timeout", "办理");
			Thread.sleep(2500);
			assertTrue(text("u_timeout", "1").contains("fee.jpg"));
		} finally {
			SystemConfig.getInstance().setConfig("session_timeout", "7200");
		}
	}

	@Test
	public void subscribeScanAndUnsubscribe() throws Exception {
		// The welcome joins the account name, the description and the return hint. The fan's
		// nickname is not in the request, yet it is stored as 张三.
		String welcome = content(event(FAN, "subscribe", ""));
		assertEquals("欢迎关注 测试号\n为您服务\n(输入 0 返回主菜单)", welcome);
		assertEquals("张三", value("SELECT nick_name FROM wz_weixin_weifen WHERE open_id = ?", FAN));
		assertEquals("1", value("SELECT subscribe_times FROM wz_weixin_weifen WHERE open_id = ?", FAN));
		assertEquals("1", value("SELECT COUNT(*) FROM wz_weixin_subscribe WHERE open_id = ? AND status = 1", FAN));
		assertEquals("1", value("SELECT followers_count FROM wz_weixin_public_account WHERE account_id = 501"));
		assertEquals("1", value("SELECT new_add FROM wz_weixin_public_account WHERE account_id = 501"));

		// Both the QR subscribe with qrscene_7 and a SCAN with the plain key 7 reach row 608 and
		// its QR7 reply.
		assertEquals("扫码欢迎", content(event(FAN, "subscribe", "<EventKey>qrscene_7</EventKey><Ticket>TK</Ticket>")));
		assertEquals("扫码欢迎", content(event(FAN, "SCAN", "<EventKey>7</EventKey><Ticket>TK</Ticket>")));

		assertEquals("3", value("SELECT followers_count FROM wz_weixin_public_account WHERE account_id = 501"));
		// Unsubscribe answers with an empty body, clears the subscribe flag and counts the
		// unsubscribe.
		assertEquals("", event(FAN, "unsubscribe", ""));
		assertEquals("0", value("SELECT subscribe FROM wz_weixin_weifen WHERE open_id = ?", FAN));
		assertEquals("1", value("SELECT unsubscribe_times FROM wz_weixin_weifen WHERE open_id = ?", FAN));
		// Three more unsubscribes leave the follower count at 0 rather than below it.
		for (int i = 0; i < 3; i++) {
			event(FAN, "unsubscribe", "");
		}
		assertEquals("0", value("SELECT followers_count FROM wz_weixin_public_account WHERE account_id = 501"));
	}

	@Test
	public void menuEventsOtherInputAndTheLog() throws Exception {
		// Click key M_FEE reaches menu 701 and its FEE news.
		assertTrue(event("u_click", "CLICK", "<EventKey>M_FEE</EventKey>").contains("fee.jpg"));
		// Log rows are written on other threads, hence the polling; direction 1 is the incoming
		// message and direction 2 the reply.
		assertEquals("菜单点击", awaitValue("SELECT biz_name FROM wz_weixin_message_log WHERE open_id = 'u_click' AND direction = '1'", "菜单点击"));
		assertEquals("查话费", value("SELECT menu_name FROM wz_weixin_message_log WHERE open_id = 'u_click' AND direction = '1'"));
		assertEquals("news", awaitValue("SELECT type FROM wz_weixin_message_log WHERE open_id = 'u_click' AND direction = '2'", "news"));
		// A VIEW event carries the menu URL as its key, which finds menu 702 and its PLAN text.
		assertTrue(content(event("u_view", "VIEW", "<EventKey>http://m.example/v</EventKey>")).startsWith("4G套餐"));
		assertEquals("看套餐", awaitValue("SELECT menu_name FROM wz_weixin_message_log WHERE open_id = 'u_view'", "看套餐"));

		// Location events, location messages and mass-send reports all get an empty body.
		assertEquals("", event("u_loc", "LOCATION", "<Latitude>30.1</Latitude>"));
		assertEquals("", post(ACC, "u_loc", "location", "<Location_X>30.1</Location_X><Location_Y>120.1</Location_Y>"));
		assertEquals("", event("u_loc", "MASSSENDJOBFINISH", "<MsgID>1</MsgID><Status>ok</Status><TotalCount>1</TotalCount>"
				+ "<FilterCount>1</FilterCount><SentCount>1</SentCount><ErrorCount>0</ErrorCount>"));

		text("u_wifi", "你好");
		assertEquals("你好", awaitValue("SELECT content FROM wz_weixin_message_log WHERE open_id = 'u_wifi' AND direction = '1'", "你好"));
		assertEquals("默认回复", awaitValue("SELECT content FROM wz_weixin_message_log WHERE open_id = 'u_wifi' AND direction = '2'", "默认回复"));
		// The fan's last activity time is set along with the log rows.
		assertEquals("1", awaitValue("SELECT last_act_time IS NOT NULL FROM wz_weixin_weifen WHERE open_id = 'u_wifi'", "1"));
	}

	@Test
	public void pluginsThroughTheRegistry() throws Exception {
		// The picture link in the WiFi reply carries fields split by ~. f[0] is the AES hex of the
		// nickname, open id and f[1], with the text's length appended, and f[3] is the account.
		String wifi = text("u_wifi", "wifi");
		String pic = wifi.substring(wifi.indexOf("href=") + 5, wifi.indexOf("]]></PicUrl>"));
		String[] f = pic.split("~");
		String plain = "n=WiFi用户&u=u_wifi&t=" + f[1];
		assertEquals(AES.parseByte2HexStr(AES.encrypt2(plain + "&1=" + plain.length(), "AES_KEY_PLACEHOLDER")), f[0]);
		assertEquals(ACC, f[3]);
		assertTrue(wifi, wifi.contains("<Url><![CDATA[http://www.baidu.com?"));

		// The property plugin answers according to the binding: no binding, binding without rooms,
		// or rooms, which gives a music reply.
		assertEquals("未绑定", content(text("u_free", "物业")));
		assertEquals("无房间", content(text("u_bound", "物业")));
		assertTrue(text("u_rooms", "物业").contains("<MsgType><![CDATA[music]]></MsgType>"));

		// The customer-service plugin sends no reply, but 0 still brings the root menu back.
		assertEquals("", text("u_cs", "客服"));
		assertTrue(content(text("u_cs", "0")).startsWith("请输入序号选择"));
	}

	@Test
	public void hallPluginGivesTheTwoNearestHalls() {
		LocationsMessage loc = new LocationsMessage();
		loc.setLocationX("30.10");
		loc.setLocationY("120.10");
		// Called directly, the plugin returns one header item, then the two nearest of the three
		// halls, with a route link from the sent point to the nearest one.
		ImageTextMessage halls = (ImageTextMessage) new WeiXinYYTPlugin().handle(loc);
		assertEquals(3, halls.getItems().size());
		assertEquals("距您最近的营业厅：", halls.getItems().get(0).getTitle());
		assertTrue(halls.getItems().get(1).getTitle().startsWith("最近-> 近厅"));
		assertTrue(halls.getItems().get(2).getTitle().startsWith("中厅"));
		assertTrue(halls.getItems().get(0).getUrl().contains("origin=30.10,120.10&destination=30.11,120.11"));
	}

	@Test
	public void weiboEngineWelcomesWithoutFanRows() throws Exception {
		EnterpriseAccount account = new EnterpriseAccount();
		account.setId(501L);
		account.setAccount("weibo_" + ACC);
		account.setAccountName("微博号");
		account.setType(0);
		WeixinUser user = new WeixinUser();
		user.setOpenId("u_weibo");
		EventMessage sub = new EventMessage();
		sub.setEvent("subscribe");
		sub.setEnterpriseAccount(account);
		sub.setWeixinUser(user);
		// WeiboEngine welcomes by account name alone, returns EmptyMessage on unsubscribe, and
		// writes no fan row.
		assertEquals("欢迎关注 微博号", ((TextMessage) WeiboEngine.getInstance().handle(sub)).getContent());
		sub.setEvent("unsubscribe");
		assertTrue(WeiboEngine.getInstance().handle(sub) instanceof EmptyMessage);
		assertNull(value("SELECT weifen_id FROM wz_weixin_weifen WHERE open_id = 'u_weibo'"));
	}

	@Test
	public void oauthLogin() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/oauth");
		req.addParameter("appid", APPID);
		req.addParameter("accountid", "501");
		req.addParameter("returnUrl", "http://shop.example/p");
		String authorize = call(oauth, req).getRedirectedUrl();
		// Without a code the servlet redirects to authorize, with a redirect_uri built from the
		// request's own host and port (localhost:80 in the mock) and without the secret.
		assertTrue(authorize, authorize.contains("/connect/oauth2/authorize?appid=" + APPID + "&redirect_uri=http%3A%2F%2Flocalhost%3A80%2Foauth%3Faccountid%3D501"));
		assertFalse(authorize, authorize.contains(SECRET));

		req.addParameter("code", oauthCode());
		// With a code, it redirects to returnUrl with openid and accountid added.
		assertEquals("http://shop.example/p?openid=" + FAN + "&accountid=501", call(oauth, req).getRedirectedUrl());
		// The same code a second time fails, and the servlet starts authorization again.
		assertTrue(call(oauth, req).getRedirectedUrl().contains("/connect/oauth2/authorize?"));
		// A page on a host not registered for the account gets no redirect.
		req.setParameter("code", oauthCode());
		req.setParameter("returnUrl", "http://elsewhere.example/p");
		assertNull(call(oauth, req).getRedirectedUrl());
	}

	/**
	 * Asks the stub's authorize endpoint for a new code for FAN and reads it from the Location
	 * header.
	 */
	static String oauthCode() throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(stub.base() + "/connect/oauth2/authorize?appid=" + APPID
				+ "&openid=" + FAN + "&redirect_uri=http%3A%2F%2Flocalhost%2Foauth&state=wwc").openConnection();
		c.setInstanceFollowRedirects(false);
		return c.getHeaderField("Location").replaceAll(".*code=([^&]*).*", "$1");
	}
}
