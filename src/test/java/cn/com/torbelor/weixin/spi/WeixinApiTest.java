package cn.com.torbelor.weixin.spi;

import static cn.com.torbelor.weixin.spi.ApiStandIn.FAN1;
import static cn.com.torbelor.weixin.spi.ApiStandIn.FAN2;
import static cn.com.torbelor.weixin.spi.ApiStandIn.FAN3;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.common.WeixinUser;
import cn.com.torbelor.entity.weixin.message.ImageTextMessage;
import cn.com.torbelor.entity.weixin.message.ImageTextMessageItem;
import cn.com.torbelor.entity.weixin.message.TextMessage;
import cn.com.torbelor.entity.weixin.spi.Bean;
import cn.com.torbelor.entity.weixin.spi.MediaInfoBean;
import cn.com.torbelor.entity.weixin.spi.MediaUploadBean;
import cn.com.torbelor.entity.weixin.spi.MessageSendAllBean;
import cn.com.torbelor.entity.weixin.spi.UploadNewsBean;
import cn.com.torbelor.entity.weixin.spi.UserListBean;
import cn.com.torbelor.entity.weixin.spi.WXUserinfoBean;
import cn.com.torbelor.weixin.stub.WeixinApiStub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WeixinApiTest {

	private static WeixinApiStub stub;
	private static final byte[] JPEG = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, 0, 13, 10, (byte) 0xFF, (byte) 0xD9 };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final EnterpriseAccount account = ApiStandIn.account();

	@BeforeClass
	public static void start() throws Exception {
		stub = ApiStandIn.start();
	}

	private static WeixinUser fan(String openId) {
		WeixinUser user = new WeixinUser();
		user.setOpenId(openId);
		return user;
	}

	/**
	 * Every call writes the same a.jpg in this test's temporary folder;
	 * mediaIsUploadedAndDownloaded expects that name back as the downloaded file name.
	 */
	private File jpeg() throws Exception {
		File file = new File(tmp.getRoot(), "a.jpg");
		Files.write(file.toPath(), JPEG);
		return file;
	}

	/**
	 * Reads the newest message stored for the example appid; with none stored, size() - 1 is -1
	 * and get throws.
	 */
	private static JSONObject lastMessage() {
		WeixinApiStub.Account a = stub.account(ApiStandIn.APPID);
		return a.messages.get(a.messages.size() - 1);
	}

	@Test
	public void tokenIsFetchedOnceAndReusedFromTheCache() {
		String token = WeixinApi.getToken(account);
		assertEquals(32, token.length());
		assertEquals(token, WeixinApi.getToken(account));

		EnterpriseAccount wrongSecret = ApiStandIn.account();
		wrongSecret.setAppSecret("wrong");
		assertEquals("", WeixinApi.getToken(wrongSecret));
	}

	@Test
	public void revokedTokensAreRecoveredByReCertification() throws Exception {
		String token = WeixinApi.getToken(account);
		// The revoke control forgets every issued token, so the next call is answered 40001.
		// getUserInfo must still succeed, and the changed token shows that a new one was fetched.
		new URL(stub.base() + "/stub/revoke").openStream().close();
		WXUserinfoBean info = WeixinApi.getUserInfo(account, FAN1);
		assertEquals(0, info.getErrcode());
		assertEquals("张三", info.getNickname());
		assertNotEquals(token, WeixinApi.getToken(account));
	}

	@Test
	public void customerMessagesReachTheFan() throws Exception {
		TextMessage text = new TextMessage();
		text.setEnterpriseAccount(account);
		text.setWeixinUser(fan(FAN1));
		text.setContent("你好");
		assertEquals(0, WeixinApi.sendTextMessage(account, text).getErrcode());
		assertEquals(FAN1, lastMessage().getString("touser"));
		assertEquals("你好", lastMessage().getJSONObject("text").getString("content"));

		ImageTextMessage news = new ImageTextMessage();
		news.setEnterpriseAccount(account);
		news.setWeixinUser(fan(FAN2));
		ImageTextMessageItem item = new ImageTextMessageItem();
		item.setTitle("新闻");
		item.setDescription("内容");
		item.setUrl("http://127.0.0.1:8080/n");
		item.setPciUrl("/p.jpg");
		news.addItem(item);
		assertEquals(0, WeixinApi.sendNewsMessage(account, news).getErrcode());
		JSONObject article = lastMessage().getJSONObject("news").getJSONArray("articles").getJSONObject(0);
		assertEquals("http://127.0.0.1:8080/p.jpg", article.getString("picurl"));
		assertTrue(article.getString("url").contains("openid=" + FAN2));

		text.setContent("异步");
		WeixinApi.asyncSendMessage(account, text);
		// The send is asynchronous, so the loop polls up to 50 times at 100 ms, about 5 seconds,
		// until the newest message holds the text. If it never arrives, the assertion after the
		// loop fails.
		for (int i = 0; i < 50 && !lastMessage().toString().contains("异步"); i++) {
			Thread.sleep(100);
		}
		assertEquals("异步", lastMessage().getJSONObject("text").getString("content"));

		assertEquals(0, WeixinApi.sendImageMessage(account, jpeg(), fan(FAN3)).getErrcode());
		String mediaId = lastMessage().getJSONObject("image").getString("media_id");
		assertArrayEquals(JPEG, stub.account(ApiStandIn.APPID).media.get(mediaId).bytes);
		assertEquals(0, WeixinApi.sendImageMessage(account, mediaId, fan(FAN1)).getErrcode());
		assertEquals(FAN1, lastMessage().getString("touser"));

		assertEquals(0, WeixinApi.sendTemplateMessage(account, FAN2, "tpl1", "{\"first\":{\"value\":\"您好\"}}").getErrcode());
		assertEquals("您好", lastMessage().getJSONObject("data").getJSONObject("first").getString("value"));
		assertEquals(40003, WeixinApi.sendTemplateMessage(account, "no-fan", "tpl1", "{}").getErrcode());
	}

	@Test
	public void mediaIsUploadedAndDownloaded() throws Exception {
		MediaUploadBean image = WeixinApi.uploadMedia(account, "image", jpeg());
		assertEquals(0, image.getErrcode());
		assertEquals("image", image.getType());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MediaInfoBean got = (MediaInfoBean) WeixinApi.getMedia(account, image.getMediaId(), out);
		assertEquals(0, got.getErrcode());
		assertEquals("a.jpg", got.getFileName());
		assertArrayEquals(JPEG, out.toByteArray());

		byte[] voice = "voice bytes".getBytes("UTF-8");
		MediaUploadBean fromStream = WeixinApi.uploadMedia(account, "voice", "v.amr", new ByteArrayInputStream(voice));
		assertEquals(0, fromStream.getErrcode());
		out.reset();
		WeixinApi.getMedia(account, fromStream.getMediaId(), out);
		assertArrayEquals(voice, out.toByteArray());

		MediaUploadBean forever = WeixinApi.uploadForeverMedia(account, "thumb", jpeg());
		assertEquals(0, forever.getErrcode());
		assertNotNull(stub.account(ApiStandIn.APPID).media.get(forever.getMediaId()));

		// A video keeps its token, type and media parts beside the description.
		assertEquals(0, WeixinApi.uploadMedia(account, "video", jpeg()).getErrcode());
		assertEquals(0, WeixinApi.uploadMedia(account, "video", "v.mp4", new ByteArrayInputStream(voice)).getErrcode());
		assertEquals(0, WeixinApi.uploadForeverMedia(account, "video", jpeg()).getErrcode());
	}

	@Test
	public void mediaErrors() throws Exception {
		assertEquals(44001, WeixinApi.uploadMedia(account, "image", new File(tmp.getRoot(), "missing.jpg")).getErrcode());
		assertEquals(44001, WeixinApi.uploadMedia(account, "image", "a.jpg", null).getErrcode());
		assertEquals(40035, WeixinApi.getMedia(account, "any", null).getErrcode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(40007, WeixinApi.getMedia(account, "unknown", out).getErrcode());
		assertEquals(0, out.size());
	}

	@Test
	public void followersArePagedAndProfilesRead() {
		UserListBean page = WeixinApi.getUserList(account, null);
		assertEquals(0, page.getErrcode());
		assertEquals(3, page.getTotal());
		assertEquals(Arrays.asList(FAN1, FAN2, FAN3), ((JSONObject) page.getData()).getJSONArray("openid"));
		assertEquals(FAN3, page.getNextOpenid());
		// Starting after FAN3 gives index 2 + 1 = 3, past the end, so the page is empty.
		assertEquals(0, WeixinApi.getUserList(account, page.getNextOpenid()).getCount());

		WXUserinfoBean info = WeixinApi.getUserInfo(account, FAN2);
		assertEquals(1, info.getSubscribe());
		assertEquals("李四", info.getNickname());
		assertEquals(2, info.getSex());
		assertEquals("深圳", info.getCity());
		assertEquals("uN9f8e7d6c5b4a3", info.getUnionid());
	}

	@Test
	public void menuIsCreatedAndDeleted() {
		Bean created = WeixinApi.createCustomerMenu(account, "{\"button\":[{\"type\":\"click\",\"name\":\"今日\",\"key\":\"V1\"}]}");
		assertEquals(0, created.getErrcode());
		assertEquals("今日", stub.account(ApiStandIn.APPID).menu.getJSONArray("button").getJSONObject(0).getString("name"));
		assertEquals(0, WeixinApi.deleteCustomerMenu(account).getErrcode());
		assertNull(stub.account(ApiStandIn.APPID).menu);
	}

	@Test
	public void massMessagesAreSentPreviewedAndDeleted() throws Exception {
		String thumb = WeixinApi.uploadMedia(account, "thumb", jpeg()).getMediaId();
		String newsJson = "{\"articles\":[{\"thumb_media_id\":\"" + thumb + "\",\"title\":\"标题\",\"content\":\"正文\"}]}";
		UploadNewsBean news = WeixinApi.uploadNews(account, newsJson);
		assertEquals(0, news.getErrcode());
		assertEquals("news", news.getType());

		String mpnews = "\"msgtype\":\"mpnews\",\"mpnews\":{\"media_id\":\"" + news.getMediaId() + "\"}";
		// In the example data, group 2 holds only FAN2, so FAN2 is the only receiver recorded.
		MessageSendAllBean toGroup = WeixinApi.messageSendAll(account, "{\"filter\":{\"is_to_all\":false,\"group_id\":2}," + mpnews + "}");
		assertEquals(0, toGroup.getErrcode());
		assertEquals(Arrays.asList(FAN2), stub.account(ApiStandIn.APPID).mass.get(toGroup.getMsgId()).getJSONArray("to"));

		MessageSendAllBean toFans = WeixinApi.messageSendByOpenId(account, "{\"touser\":[\"" + FAN1 + "\",\"" + FAN3
				+ "\"],\"msgtype\":\"text\",\"text\":{\"content\":\"群发\"}}");
		assertEquals(0, toFans.getErrcode());
		assertEquals(Arrays.asList(FAN1, FAN3), stub.account(ApiStandIn.APPID).mass.get(toFans.getMsgId()).getJSONArray("to"));

		assertEquals(0, WeixinApi.deleteMessage(account, "{\"msg_id\":" + toFans.getMsgId() + "}").getErrcode());
		assertTrue(stub.account(ApiStandIn.APPID).mass.get(toFans.getMsgId()).getBoolean("deleted"));
		// optBoolean gives false where no deleted flag was set, so only the deleted mass message
		// carries the mark.
		assertFalse(stub.account(ApiStandIn.APPID).mass.get(toGroup.getMsgId()).optBoolean("deleted"));

		assertEquals(0, WeixinApi.messagePreview(account, "{\"touser\":\"" + FAN1 + "\"," + mpnews + "}").getErrcode());
		assertEquals(FAN1, lastMessage().getString("touser"));

		MediaUploadBean added = WeixinApi.addNews(account, newsJson);
		assertEquals(0, added.getErrcode());
		assertEquals("标题", stub.account(ApiStandIn.APPID).news.get(added.getMediaId()).getJSONObject(0).getString("title"));
	}
}
