/*
 * Tests the message strategies through MessageEngine. XmlStrategy must parse incoming XML (text,
 * location, link and events) into typed messages and render text, image, news and music replies.
 * JSONStrategy renders customer-service messages, and WeiboStrategy parses and renders nothing.
 * The helpers build the incoming envelope (in, event) and address replies from gh_1 to o_user
 * (to). image_server_addr is set once before the shared engine is built, while sys_fix_params is
 * global state that the test which changes it resets at once.
 */
package cn.com.torbelor.weixin.message;

import static org.junit.Assert.*;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.common.WeixinUser;
import cn.com.torbelor.entity.weixin.message.EventMessage;
import cn.com.torbelor.entity.weixin.message.ImageMessage;
import cn.com.torbelor.entity.weixin.message.ImageTextMessage;
import cn.com.torbelor.entity.weixin.message.ImageTextMessageItem;
import cn.com.torbelor.entity.weixin.message.LinksMessage;
import cn.com.torbelor.entity.weixin.message.LocationsMessage;
import cn.com.torbelor.entity.weixin.message.MusicMessage;
import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.entity.weixin.message.TextMessage;
import cn.com.torbelor.weixin.system.SystemConfig;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class StrategyTest {

	/**
	 * One XmlStrategy engine shared by all the tests in the class.
	 */
	static MessageEngine xml;

	@BeforeClass
	public static void setUp() {
		SystemConfig.getInstance().setConfig("image_server_addr", "http://img.local/res");
		xml = new MessageEngine(new XmlStrategy());
	}

	/**
	 * Wraps a body in an envelope from o_user to gh_1; parsing maps FromUserName to the user and
	 * ToUserName to the account.
	 */
	static String in(String type, String body) {
		return "<xml><ToUserName><![CDATA[gh_1]]></ToUserName><FromUserName><![CDATA[o_user]]></FromUserName>"
				+ "<CreateTime>1</CreateTime><MsgType><![CDATA[" + type + "]]></MsgType>" + body + "</xml>";
	}

	static EventMessage event(String event, String more) {
		return (EventMessage) xml.parseMessage(in("event", "<Event><![CDATA[" + event + "]]></Event>" + more));
	}

	/**
	 * Addresses a reply to user o_user from account gh_1 with id 7; the XML output uses the id and
	 * the JSON output uses the account name.
	 */
	static <T extends SystemMessage> T to(T m) {
		WeixinUser u = new WeixinUser();
		u.setOpenId("o_user");
		EnterpriseAccount a = new EnterpriseAccount();
		a.setAccount("gh_1");
		a.setId(7L);
		m.setWeixinUser(u);
		m.setEnterpriseAccount(a);
		return m;
	}

	@Test
	public void parsesTextLocationLinkAndNothingForBlank() {
		TextMessage t = (TextMessage) xml.parseMessage(in("text", "<Content><![CDATA[ 天气 ]]></Content>"));
		// Content is trimmed, so " 天气 " parses as 天气.
		assertEquals("天气", t.getContent());
		assertEquals("o_user", t.getWeixinUser().getOpenId());
		assertEquals("gh_1", t.getEnterpriseAccount().getAccount());

		LocationsMessage l = (LocationsMessage) xml.parseMessage(in("location",
				"<Location_X>30.1</Location_X><Location_Y>120.2</Location_Y><Scale>15</Scale><Label>here</Label>"));
		// Location messages get type 6 and links type 10, with the coordinates kept as strings.
		assertEquals(6, l.getType());
		assertEquals("30.1", l.getLocationX());
		assertEquals("120.2", l.getLocationY());

		LinksMessage k = (LinksMessage) xml.parseMessage(in("link", "<Title>t</Title><Url>http://a.b/c</Url>"));
		assertEquals(10, k.getType());
		assertEquals("http://a.b/c", k.getUrl());

		// Blank input and an unhandled voice message both parse to null rather than throwing.
		assertNull(xml.parseMessage("  "));
		assertNull(xml.parseMessage(in("voice", "")));
	}

	@Test
	public void parsesEventsWithKeyAndTicket() {
		EventMessage sub = event("subscribe", "<EventKey><![CDATA[qrscene_7]]></EventKey><Ticket><![CDATA[TK]]></Ticket>");
		// Event types: subscribe 7, unsubscribe 8, CLICK 9, VIEW 11, SCAN 12, mass-send finish 13;
		// the qrscene_ key and the ticket are kept whole.
		assertEquals(7, sub.getType());
		assertEquals("qrscene_7", sub.getEventKey());
		assertEquals("TK", sub.getTicket());
		assertEquals(8, event("unsubscribe", "").getType());
		EventMessage click = event("CLICK", "<EventKey><![CDATA[M_1]]></EventKey>");
		assertEquals(9, click.getType());
		assertEquals("M_1", click.getEventKey());
		EventMessage view = event("VIEW", "<EventKey><![CDATA[http://a.b/v]]></EventKey>");
		assertEquals(11, view.getType());
		assertEquals("http://a.b/v", view.getEventKey());
		EventMessage scan = event("SCAN", "<EventKey><![CDATA[7]]></EventKey><Ticket><![CDATA[TK2]]></Ticket>");
		assertEquals(12, scan.getType());
		assertEquals("TK2", scan.getTicket());
		// A LOCATION event without CDATA parses as type 6, the same as a location message.
		assertEquals(6, xml.parseMessage(in("event", "<Event>LOCATION</Event><Latitude>1</Latitude>")).getType());
		EventMessage done = event("MASSSENDJOBFINISH", "<MsgID>1000</MsgID><Status>send success</Status>"
				+ "<TotalCount>10</TotalCount><FilterCount>8</FilterCount><SentCount>7</SentCount><ErrorCount>1</ErrorCount>");
		assertEquals(13, done.getType());
		// MsgID maps to getMsgId (1000) and SentCount to getSendCount (7).
		assertEquals(1000, done.getMsgId());
		assertEquals(7, done.getSendCount());
	}

	@Test
	public void rendersTextWithLinkParamsAndImage() {
		TextMessage t = to(new TextMessage());
		t.setContent("看 http://a.b/p?x=1 和 https://c.d/q 吧");
		String out = xml.convertToMessageString(t);
		// The reply swaps the envelope, so ToUserName is the user and FromUserName is the account.
		assertTrue(out, out.contains("<ToUserName><![CDATA[o_user]]></ToUserName><FromUserName><![CDATA[gh_1]]></FromUserName>"));
		// Each link gets openid and accountid added, after & when it already has a query (?x=1&)
		// and after ? when it has none; the text around the links stays as it was.
		assertTrue(out, out.contains("http://a.b/p?x=1&"));
		assertTrue(out, out.contains("https://c.d/q?"));
		assertTrue(out, out.contains("openid=o_user") && out.contains("accountid=7"));
		assertTrue(out, out.contains("看 ") && out.contains(" 吧"));
		// With sys_fix_params set, the links keep no added parameters and the CDATA body is the
		// original text; the setting is set back to null right away.
		SystemConfig.getInstance().setConfig("sys_fix_params", "1");
		out = new XmlStrategy().convertToMessageString(t);
		SystemConfig.getInstance().setConfig("sys_fix_params", null);
		assertTrue(out, out.contains("[看 http://a.b/p?x=1 和 https://c.d/q 吧]"));

		ImageMessage i = to(new ImageMessage());
		i.setMediaId("MID");
		assertTrue(xml.convertToMessageString(i).contains("<Image><MediaId><![CDATA[MID]]></MediaId></Image>"));
		// A LinksMessage has no reply form and renders as an empty string.
		assertEquals("", xml.convertToMessageString(to(new LinksMessage())));
	}

	@Test
	public void rendersNewsAndMusic() {
		ImageTextMessage n = to(new ImageTextMessage());
		ImageTextMessageItem a = new ImageTextMessageItem();
		a.setTitle("A");
		a.setPciUrl("/p/a.jpg");
		a.setUrl("http://a.b/n");
		n.addItem(a);
		ImageTextMessageItem b = new ImageTextMessageItem();
		b.setPciUrl("http://x.y/b.jpg");
		n.addItem(b);
		String out = xml.convertToMessageString(n);
		assertTrue(out, out.contains("<ArticleCount>2</ArticleCount>"));
		// The relative /p/a.jpg is prefixed with image_server_addr, while an absolute http url is
		// kept.
		assertTrue(out, out.contains("<PicUrl><![CDATA[http://img.local/res/p/a.jpg]]></PicUrl>"));
		assertTrue(out, out.contains("<PicUrl><![CDATA[http://x.y/b.jpg]]></PicUrl>"));
		assertTrue(out, out.contains("http://a.b/n?") && out.contains("accountid=7"));
		// An item with no url renders an empty Url element instead of getting parameters.
		assertTrue(out, out.contains("<Url><![CDATA[]]></Url>"));

		MusicMessage m = to(new MusicMessage());
		m.setTitle("song");
		m.setMusicUrl("http://m/1.mp3");
		out = xml.convertToMessageString(m);
		assertTrue(out, out.contains("<MsgType><![CDATA[music]]></MsgType>") && out.contains("http://m/1.mp3"));
	}

	@Test
	public void jsonStrategyForCustomerMessages() {
		MessageEngine json = new MessageEngine(new JSONStrategy());
		TextMessage t = to(new TextMessage());
		t.setContent("hi http://a.b/c");
		String out = json.convertToMessageString(t);
		// The JSON has touser, msgtype and text.content, and here accountid is the account name
		// gh_1 rather than the id 7 that the XML uses.
		assertTrue(out, out.startsWith("{\"touser\":\"o_user\",\"msgtype\":\"text\",\"text\":{\"content\":\"hi http://a.b/c?"));
		assertTrue(out, out.contains("accountid=gh_1"));
		t.setContent("第一行\n\"引号\"");
		// Newlines and quotes are escaped so that the output parses back to the exact text.
		assertEquals("第一行\n\"引号\"", JSONObject.fromObject(json.convertToMessageString(t)).getJSONObject("text").getString("content"));

		ImageTextMessage n = to(new ImageTextMessage());
		// Picture cases: relative, https absolute, null and http absolute. The relative path gets
		// the image server prefix, null becomes "", and the absolute urls are kept.
		for (String p : new String[] { "a.jpg", "https://s/c.jpg", null, "http://x/b.jpg" }) {
			ImageTextMessageItem i = new ImageTextMessageItem();
			i.setTitle("T");
			i.setPciUrl(p);
			i.setUrl("http://a.b/n");
			n.addItem(i);
		}
		out = json.convertToMessageString(n);
		assertTrue(out, out.contains("\"picurl\":\"http://img.local/res/a.jpg\"},{"));
		assertTrue(out, out.contains("\"picurl\":\"http://x/b.jpg\"}]}}"));
		assertTrue(out, out.contains("\"picurl\":\"https://s/c.jpg\"},") && out.contains("\"picurl\":\"\"},"));
		// JSON parsing of {} gives null, a music message renders the fixed Chinese notice, and
		// WeiboStrategy returns null both ways.
		assertNull(json.parseMessage("{}"));
		assertEquals("暂不支持此类消息", json.convertToMessageString(to(new MusicMessage())));
		MessageEngine weibo = new MessageEngine(new WeiboStrategy());
		assertNull(weibo.parseMessage("<xml/>"));
		assertNull(weibo.convertToMessageString(t));
	}
}
