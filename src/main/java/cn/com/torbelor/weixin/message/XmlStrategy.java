/*
 * Converts between XML message strings and the SystemMessage entity types, acting as the XML
 * flavour of ProfileStrategy. Incoming text goes through parseMessage, which reads MsgType and
 * Event with getFromXMLStr and then hands the whole string to an assemble method. Each assemble
 * method lists the tag names it wants, gets their values from getNodeValues, and copies them onto
 * a fresh message with new WeixinUser and EnterpriseAccount objects. Outgoing messages go through
 * convertToMessageString, which switches on the numeric type to a method that fills a fixed XML
 * template with String.format. The inherited fixed flag decides whether text content and article
 * links get openid and accountid parameters through SystemUtil.
 */
package cn.com.torbelor.weixin.message;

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
import cn.com.torbelor.weixin.system.SystemUtil;

import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlStrategy extends ProfileStrategy {

	/**
	 * Shared by all instances and used only to log the raw incoming XML at info level.
	 */
	private static Logger logger = Logger.getLogger(XmlStrategy.class);

	@Override
	public SystemMessage parseMessage(String msgStr) {
		if (msgStr == null || msgStr.trim().length() == 0)
			return null;

		if (logger.isInfoEnabled()) {
			logger.info(msgStr);
		}

		SystemMessage msg = null;
		// getFromXMLStr yields "" when the tag is absent or the XML does not parse, so such input
		// matches no branch and the method returns null.
		String msgtype = getFromXMLStr(msgStr, "MsgType");
		String eventType = getFromXMLStr(msgStr, "Event");
		if ("text".equals(msgtype)) {
			msg = assembleTextMessage(msgStr);
		} else if ("image".equals(msgtype)) {
			msg = assembleImageMessage(msgStr);
		} else if ("event".equals(msgtype)) {
			// Event values are compared case-insensitively while MsgType is matched exactly.
			// Location events share the assembler used for plain location messages, and any other
			// event type goes to the generic event assembler.
			if (eventType.toLowerCase().equals("location")) {
				msg = assembleLocationsMessage(msgStr);
			} else if (eventType.toLowerCase().equals("masssendjobfinish")) {
				msg = assembleMassSendJobFinishMessage(msgStr);
			} else {
				msg = assembleEventMessage(msgStr);
			}
		} else if ("location".equals(msgtype)) {
			msg = assembleLocationsMessage(msgStr);
		} else if ("link".equals(msgtype)) {
			msg = assembleLinksMessage(msgStr);
		} 

		return msg;
	}

	/**
	 * 得到某节点的值
	 * 
	 * @param src
	 *            xml String
	 * @param tagName
	 *            string
	 * @return 节点的值
	 */
	public String getFromXMLStr(String src, String tagName) {
		// Only the first element with that name anywhere in the document is read, and only its
		// first child's value, untrimmed. An element with no children gives null. A missing
		// element makes item(0) null, the hasChildNodes call then throws, and the catch returns
		// the initial "". A parse failure also returns "". For example, input without an Event tag
		// returns "", while "<Event></Event>" returns null.
		DocumentBuilderFactory dbFactory = null;
		DocumentBuilder db = null;
		Document document = null;
		String result = "";
		try {
			dbFactory = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE，防止外部实体注入
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbFactory.setExpandEntityReferences(false);
			db = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(src));
			document = db.parse(is);
			NodeList nodeList = document.getElementsByTagName(tagName);
			Node node = nodeList.item(0);
			if (node.hasChildNodes()) {
				result = node.getFirstChild().getNodeValue();
			} else {
				result = null;
			}
		} catch (Exception e) {
			return result;
		} finally {
			dbFactory = null;
			db = null;
			document = null;
		}
		return result;
	}

	@Override
	public String convertToMessageString(SystemMessage message) {
		// Returns "" rather than null both for a null message and for any type other than 1 to 4,
		// so an empty string means nothing was rendered.
		String xml = "";

		if (null == message)
			return xml;

		int type = message.getType();

		// The numeric type must match the runtime class; for example, type 1 on an object that is
		// not a TextMessage fails the cast with ClassCastException.
		switch (type) {
		case 1:
			xml = textMessageToString((TextMessage) message);
			break;
		case 2:
			xml = ImageMessageToString((ImageMessage) message);
			break;
		case 3:
			xml = imageTextMessageToString((ImageTextMessage) message);
			break;
		case 4:
			xml = musicMessageToString((MusicMessage) message);
			break;
		default:
			break;
		}

		return xml;
	}

	/**
	 * All assemblers follow this pattern: FromUserName becomes the user's openId and ToUserName
	 * the account name. Tags absent from the XML are omitted from the map by getNodeValues, so the
	 * matching fields are set to null.
	 */
	private LinksMessage assembleLinksMessage(String msgStr) {
		LinksMessage linksMessage = new LinksMessage();
		WeixinUser user = new WeixinUser();
		String[] nodes = new String[] { "FromUserName", "ToUserName", "Title", "Url", "Description" };
		Map<String, String> values = getNodeValues(linksMessage, msgStr, nodes);

		user.setOpenId(values.get("FromUserName"));
		EnterpriseAccount account = new EnterpriseAccount();
		account.setAccount(values.get("ToUserName"));
		linksMessage.setEnterpriseAccount(account);
		linksMessage.setTitle(values.get("Title"));
		linksMessage.setUrl(values.get("Url"));
		linksMessage.setDescription(values.get("Description"));
		linksMessage.setWeixinUser(user);
		return linksMessage;
	}

	private LocationsMessage assembleLocationsMessage(String msgStr) {
		LocationsMessage locationsMessage = new LocationsMessage();
		WeixinUser user = new WeixinUser();
		String[] nodes = new String[] { "FromUserName", "ToUserName", "Location_X", "Location_Y", "Scale", "Label" };
		// Coordinates, scale and label are kept as raw strings; nothing is parsed as a number
		// here, so malformed values pass through unchecked.
		Map<String, String> values = getNodeValues(locationsMessage, msgStr, nodes);

		user.setOpenId(values.get("FromUserName"));
		EnterpriseAccount account = new EnterpriseAccount();
		account.setAccount(values.get("ToUserName"));
		locationsMessage.setEnterpriseAccount(account);
		locationsMessage.setWeixinUser(user);
		locationsMessage.setLocationX(values.get("Location_X"));
		locationsMessage.setLocationY(values.get("Location_Y"));
		locationsMessage.setScale(values.get("Scale"));
		locationsMessage.setLabel(values.get("Label"));
		return locationsMessage;
	}

	private EventMessage assembleEventMessage(String msgStr) {
		EventMessage eventMessage = new EventMessage();
		WeixinUser user = new WeixinUser();
		// Ticket and EventKey are both requested; for events that carry neither, both stay null.
		String[] nodes = new String[] { "FromUserName", "ToUserName", "EventKey", "Event", "Ticket" };
		Map<String, String> values = getNodeValues(eventMessage, msgStr, nodes);

		user.setOpenId(values.get("FromUserName"));
		EnterpriseAccount account = new EnterpriseAccount();
		account.setAccount(values.get("ToUserName"));
		eventMessage.setEnterpriseAccount(account);
		eventMessage.setWeixinUser(user);
		eventMessage.setEventKey(values.get("EventKey"));
		eventMessage.setEvent(values.get("Event"));
		eventMessage.setTicket(values.get("Ticket"));
		return eventMessage;
	}

	private EventMessage assembleMassSendJobFinishMessage(String msgStr) {
		EventMessage eventMessage = new EventMessage();
		WeixinUser user = new WeixinUser();
		String[] nodes = new String[] { "FromUserName", "ToUserName", "EventKey", "Event", "MsgID", "Status",
				"TotalCount", "FilterCount", "SentCount", "ErrorCount" };
		Map<String, String> values = getNodeValues(eventMessage, msgStr, nodes);

		user.setOpenId(values.get("FromUserName"));
		EnterpriseAccount account = new EnterpriseAccount();
		account.setAccount(values.get("ToUserName"));
		eventMessage.setEnterpriseAccount(account);
		eventMessage.setWeixinUser(user);
		eventMessage.setEventKey(values.get("EventKey"));
		eventMessage.setEvent(values.get("Event"));
		// Every count goes through Integer.parseInt. A missing tag (null) or non-numeric text
		// therefore throws NumberFormatException out of parseMessage, whereas the other assemblers
		// tolerate missing tags. The SentCount tag is stored through setSendCount.
		eventMessage.setMsgId(Integer.parseInt(values.get("MsgID")));
		eventMessage.setStatus(values.get("Status"));
		eventMessage.setTotalCount(Integer.parseInt(values.get("TotalCount")));
		eventMessage.setFilterCount(Integer.parseInt(values.get("FilterCount")));
		eventMessage.setSendCount(Integer.parseInt(values.get("SentCount")));
		eventMessage.setErrorCount(Integer.parseInt(values.get("ErrorCount")));
		return eventMessage;
	}

	private String musicMessageToString(MusicMessage message) {
		WeixinUser weixinUser = message.getWeixinUser();
		EnterpriseAccount enterpriseAccount = message.getEnterpriseAccount();

		// The reply reverses direction: ToUserName carries the user's openId and FromUserName the
		// account. CreateTime is the millisecond count from Date.getTime. Null getter results are
		// formatted as the text "null".
		String xml = String.format("<xml><ToUserName><![CDATA[%1$s]]></ToUserName><FromUserName><![CDATA[%2$s]]></FromUserName> <CreateTime>%3$s</CreateTime> <MsgType><![CDATA[%4$s]]></MsgType> <Music><Title><![CDATA[%5$s]]></Title> <Description><![CDATA[%6$s]]></Description><MusicUrl><![CDATA[%7$s]]></MusicUrl><HQMusicUrl><![CDATA[%8$s]]></HQMusicUrl></Music><FuncFlag>0</FuncFlag></xml>",
				weixinUser.getOpenId(), enterpriseAccount.getAccount(), new Date().getTime() + "",
				"music", message.getTitle(), message.getDescription(), message.getMusicUrl(),
				message.getHqMusicUrl());

		return xml;
	}

	/**
	 * 将xml解析成消息对象
	 * 
	 * @param msgStr
	 *            xml格式的消息字符串
	 */
	private TextMessage assembleTextMessage(String msgStr) {
		// 处理XML文件
		TextMessage message = new TextMessage();
		WeixinUser user = new WeixinUser();
		String[] nodes = new String[] { "FromUserName", "ToUserName", "Content" };
		// Only the first Content element is used, and getNodeValues trims its text, so leading or
		// trailing spaces in the user's text are lost.
		Map<String, String> values = getNodeValues(message, msgStr, nodes);

		user.setOpenId(values.get("FromUserName"));
		EnterpriseAccount account = new EnterpriseAccount();
		account.setAccount(values.get("ToUserName"));
		message.setEnterpriseAccount(account);
		message.setWeixinUser(user);
		message.setContent(values.get("Content"));
		return message;
	}

	private String ImageMessageToString(ImageMessage message) {
		String result = "";

		// Unlike the text and music templates, the image template carries no FuncFlag element.
		String openId = message.getWeixinUser().getOpenId();
		String mediaId = message.getMediaId();

		result = String.format("<xml><ToUserName><![CDATA[%1$s]]></ToUserName><FromUserName><![CDATA[%2$s]]></FromUserName><CreateTime>%3$s</CreateTime><MsgType><![CDATA[%4$s]]></MsgType><Image><MediaId><![CDATA[%5$s]]></MediaId></Image></xml>",
				openId, message.getEnterpriseAccount().getAccount(), new Date().getTime() + "",
				"image", mediaId);
		return result;
	}

	/**
	 * 将消息对象转换成xml格式
	 * 
	 * @param message
	 *            消息对象
	 * @return xml格式的消息字符串
	 */
	private String textMessageToString(TextMessage message) {
		WeixinUser weixinUser = message.getWeixinUser();
		EnterpriseAccount enterpriseAccount = message.getEnterpriseAccount();
		String content = message.getContent();

		String openId = weixinUser.getOpenId();
		// When the inherited fixed flag is false, the content goes through
		// SystemUtil.findAndLinkAppend with the keys "openid" and "accountid" (the toLowerCase
		// calls produce these). The account id comes from getId, while the XML uses getAccount.
		if (!fixed) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("openId".toLowerCase(), openId);
			param.put("accountid".toLowerCase(), message.getEnterpriseAccount().getId() + "");
			content = SystemUtil.findAndLinkAppend(content, param);
		}

		// 格式化文字类型消息。
		String xml = String.format("<xml><ToUserName><![CDATA[%1$s]]></ToUserName><FromUserName><![CDATA[%2$s]]></FromUserName><CreateTime>%3$s</CreateTime><MsgType><![CDATA[%4$s]]></MsgType><Content><![CDATA[%5$s]]></Content><FuncFlag>0</FuncFlag></xml>",
				openId, enterpriseAccount.getAccount(), new Date().getTime() + "", "text",
				content);

		return xml;
	}

	private ImageMessage assembleImageMessage(String msgStr) {
		// 处理XML文件
		ImageMessage message = new ImageMessage();
		WeixinUser user = new WeixinUser();
		// Title, Description and Url are requested as well; when an image message lacks them they
		// stay null.
		String[] nodes = new String[] { "FromUserName", "ToUserName", "Title", "Description", "Url", "PicUrl", "MediaId" };
		Map<String, String> values = getNodeValues(message, msgStr, nodes);

		user.setOpenId(values.get("FromUserName"));
		EnterpriseAccount account = new EnterpriseAccount();
		account.setAccount(values.get("ToUserName"));
		message.setEnterpriseAccount(account);
		message.setTitle(values.get("Title"));
		message.setDescription(values.get("Description"));
		message.setUrl(values.get("Url"));
		message.setWeixinUser(user);
		message.setPicUrl(values.get("PicUrl"));
		message.setMediaId(values.get("MediaId"));
		return message;
	}

	/**
	 * 将图文消息对象转换成指定格式的字符串。
	 */
	private String imageTextMessageToString(ImageTextMessage message) {
		List<ImageTextMessageItem> items = message.getItems();
		// A null item list is treated as empty, giving an ArticleCount of 0 and an empty Articles
		// element.
		int count = null == items ? 0 : items.size();

		StringBuilder element = new StringBuilder("");
		String openId = message.getWeixinUser().getOpenId();
		if (count > 0) {
			for (ImageTextMessageItem item : items) {
				String title = item.getTitle();
				String picUrl = item.getPicUrl();
				String url = item.getUrl();
				String description = item.getDescription();
				// Relative picture paths are completed before formatting, following the rules in
				// fullPath.
				picUrl = fullPath(picUrl);

				if (!fixed) {
					// Null links are left untouched, so they become "" below rather than gaining
					// parameters.
					if (url != null) {
						Map<String, String> param = new HashMap<String, String>();
						param.put("openId".toLowerCase(), openId);
						param.put("accountid".toLowerCase(), message.getEnterpriseAccount().getId() + "");
						url = SystemUtil.appendParam(url, param);
					}
				}

				// Nulls are replaced because String.format would otherwise write the word "null"
				// into the CDATA sections.
				title = (title == null ? "" : title);
				picUrl = (picUrl == null ? "" : picUrl);
				url = (url == null ? "" : url);
				description = (description == null ? "" : description);

				String itemXMLStr = String.format("<item><Title><![CDATA[%1$s]]></Title><Description><![CDATA[%2$s]]></Description><PicUrl><![CDATA[%3$s]]></PicUrl><Url><![CDATA[%4$s]]></Url></item>",
						title, description, picUrl, url);

				element.append(itemXMLStr);
			}
		}

		WeixinUser weixinUser = message.getWeixinUser();
		EnterpriseAccount enterpriseAccount = message.getEnterpriseAccount();

		// ArticleCount comes from the list size, which matches the number of item elements
		// appended. FuncFlag here is 1, while the text and music templates send 0.
		String xml = String.format("<xml><ToUserName><![CDATA[%1$s]]></ToUserName><FromUserName><![CDATA[%2$s]]></FromUserName><CreateTime>%3$s</CreateTime><MsgType><![CDATA[%4$s]]></MsgType><ArticleCount>%5$s</ArticleCount><Articles>%6$s</Articles><FuncFlag>1</FuncFlag></xml>",
				weixinUser.getOpenId(), enterpriseAccount.getAccount(), new Date().getTime() + "",
				"news", count, element.toString());
		return xml;
	}

	/**
	 * 根据配置文件中的图片服务器地址，处理路径是不全的图片。
	 */
	private String fullPath(String picUrl) {
		if (picUrl == null)
			return null;

		if (picUrl.toLowerCase().startsWith("http://")) {
			return picUrl;
		}

		if (picUrl.toLowerCase().startsWith("https://")) {
			return picUrl;
		}

		if (picUrl.toLowerCase().startsWith("www.")) {
			return "http://" + picUrl;
		}

		String imageServerAddr = SystemConfig.getInstance().getString("image_server_addr");
		// Without a configured server address, the relative path is returned unchanged.
		if (imageServerAddr == null)
			return picUrl;
		if (imageServerAddr.endsWith("/") == false) {
			imageServerAddr += "/";
		}

		String realUrl = "";
		// A leading slash is dropped so the joined path has exactly one separator. For example,
		// address "srv" becomes "srv/" above, and "/p/1.jpg" then gives "srv/p/1.jpg"; "p/1.jpg"
		// gives the same result.
		if (picUrl.toLowerCase().startsWith("/")) {
			realUrl = imageServerAddr + picUrl.substring(1);
		} else {
			realUrl = imageServerAddr + picUrl;
		}

		return realUrl;
	}

	/**
	 * Parses msgStr once. For each requested tag, it stores the trimmed text of the tag's first
	 * occurrence both in the returned map and on systemMessage through setAttribute. Tags that are
	 * missing, or that are empty elements, are left out of the map, so callers get null from get.
	 * If parsing fails, the catch returns the map as filled so far; it is still empty, so every
	 * assembled field ends up null.
	 */
	private Map<String, String> getNodeValues(SystemMessage systemMessage, String msgStr, String[] nodes) {

		DocumentBuilderFactory dbFactory = null;
		DocumentBuilder db = null;
		Document document = null;
		Map<String, String> values = new HashMap<String, String>();
		try {
			dbFactory = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE，防止外部实体注入
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbFactory.setExpandEntityReferences(false);
			db = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(msgStr));
			document = db.parse(is);
			for (String nodeName : nodes) {
				NodeList nodeList = document.getElementsByTagName(nodeName);
				if (nodeList == null || nodeList.getLength() == 0) {
					continue;
				}
				Node node = nodeList.item(0);
				// An element with no child node is skipped rather than stored, whereas
				// getFromXMLStr returns null for the same case.
				if (node.hasChildNodes()) {
					String value = node.getFirstChild().getNodeValue();
					// A first child that is itself an element has a null node value, which is
					// stored as "".
					value = (value == null ? "" : value.trim());
					values.put(nodeName, value);
					systemMessage.setAttribute(nodeName, value);
				}
			}
		} catch (Exception e) {
			return values;
		} finally {
			dbFactory = null;
			db = null;
			document = null;
		}
		return values;
	}

}
