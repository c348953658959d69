/*
 * Routes each incoming WeChat message for an enterprise account to a reply, and tracks where the
 * user is in a tree of menu nodes. handle first fetches or creates the user's cached session and
 * makes sure it has a root node, then picks a handler by message type. Handlers push any matched
 * node onto the session stack; afterwards finished nodes are popped, and the session is either
 * destroyed or kept active. Subscribe and unsubscribe events also record the follower and update
 * account counters through the two Spring services.
 */
package cn.com.torbelor.weixin.common;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.common.WeixinUser;
import cn.com.torbelor.entity.weixin.message.EmptyMessage;
import cn.com.torbelor.entity.weixin.message.EventMessage;
import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.entity.weixin.message.TextMessage;
import cn.com.torbelor.entity.weixin.spi.WXUserinfoBean;
import cn.com.torbelor.weixin.cache.Cache;
import cn.com.torbelor.weixin.message.MessageEngine;
import cn.com.torbelor.weixin.service.WeifenService;
import cn.com.torbelor.weixin.service.WeixinEnginService;
import cn.com.torbelor.weixin.spi.WeixinApi;
import cn.com.torbelor.weixin.system.SystemConfig;

import com.sxit.entity.weixin.WzWeixinSubscribe;
import com.sxit.entity.weixin.WzWeixinWeiFen;
import com.sxit.util.DateHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class WeixinEngine {

	private static final Log LOG = LogFactory.getLog(WeixinEngine.class);
	/**
	 * Single shared instance, created lazily by getInstance; because that method is synchronized,
	 * two threads cannot each build an engine.
	 */
	protected static WeixinEngine engine = null;
	protected WeixinEnginService weixinService;
	protected WeifenService weifenService;
	ExecutorService es = Executors.newFixedThreadPool(3);

	/**
	 * Pulls both services from the current Spring web application context, so the first
	 * getInstance call must happen inside a web application whose context defines beans named
	 * weixinEnginService and weifenService.
	 */
	protected WeixinEngine() {
		WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
		this.weixinService = (WeixinEnginService) wac.getBean("weixinEnginService");
		this.weifenService = (WeifenService) wac.getBean("weifenService");
	}

	public static synchronized WeixinEngine getInstance() {
		if (engine == null) {
			engine = new WeixinEngine();
		}

		return engine;
	}

	/**
	 * The order of the type checks matters: menu, subscribe and unsubscribe events are handled
	 * before the back-to-root keyword test, while types 6, 11 and 13 are reached only when the
	 * current node does not ask to go back to root. Every reply gets the incoming message's user
	 * and enterprise account copied onto it before it is returned.
	 */
	public SystemMessage handle(SystemMessage message) {
		WeixinUserSession session = (WeixinUserSession) ensureSession(message);
		checkRootAssembleNode(session, message);

		SystemMessage response = null;
		if (message.getType() == 9) {// 点击自定义菜单事件类型
			response = handleMenuEventMessage(session, message);
		} else if (message.getType() == 7) {// 关注事件类型
			response = handleSubscribeMessage(session, message);
		} else if (message.getType() == 8) {// 取消关注事件类型
			response = handleUnsubscribeMessage(session, message);
		} else if (message.getType() == 12) {// 与关注事件同样处理
			response = handleSubscribeMessage(session, message);
		} else if (session.getCurrentAssembleNode().shouldBackToRoot(message)) {// 判断关键字是否是返回首页
			response = handleBackRootMessage(session, message);
		} else if (message.getType() == 6) {
			response = new EmptyMessage();
		} else if (message.getType() == 11) {// 点击菜单详细信息类型
			response = handleMenuBtnMessage(session, message);
		} else if (message.getType() == 13) {// 群发之后的回调消息类型
			response = handleMassSendJobFinishMessage(session, message);
		} else {// 回复用户输入的关键字信息
			response = handleAssembleMessage(session, message);
		}

		// Nodes that report done are unwound. If this empties the stack, popAssembleNode marks the
		// session done, and it is then destroyed below instead of being kept active.
		while (session.getCurrentAssembleNode() != null && session.getCurrentAssembleNode().isDone()) {
			session.popAssembleNode();
		}

		if (session.isDone()) {
			session.destroy();
		} else {
			session.active();
		}

		response.setWeixinUser(message.getWeixinUser());
		response.setEnterpriseAccount(message.getEnterpriseAccount());
		return response;
	}

	/**
	 * Finds the first custom menu node whose keyword equals the event key, lets it answer, and
	 * makes it both the current menu and the top of the stack; with no match the reply stays an
	 * EmptyMessage.
	 */
	protected SystemMessage handleMenuEventMessage(WeixinUserSession session, SystemMessage message) {
		SystemMessage response = new EmptyMessage();

		EnterpriseAccount account = message.getEnterpriseAccount();
		List<AssembleNode> menuList = weixinService.loadCustomMenuList(account);
		for (AssembleNode menuNode : menuList) {
			if (menuNode.getAssembleKeyword() == null) continue;
			if (!((EventMessage) message).getEventKey().equals(menuNode.getAssembleKeyword())) continue;
			response = menuNode.handle(message);
			session.setCurrentMenu(menuNode);
			session.pushAssembleNode(menuNode);
			break;
		}

		// A matched node may return null from handle, so the empty reply is restored here.
		if (response == null) {
			response = new EmptyMessage();
		}

		return response;
	}

	/**
	 * Works like the menu event handler, but compares the event key with each node's URL instead
	 * of its keyword.
	 */
	protected SystemMessage handleMenuBtnMessage(WeixinUserSession session, SystemMessage message) {
		SystemMessage response = new EmptyMessage();

		EnterpriseAccount account = message.getEnterpriseAccount();
		List<AssembleNode> menuList = weixinService.loadCustomMenuList(account);
		for (AssembleNode menuNode : menuList) {
			if (menuNode.getUrl() == null) continue;
			if (!((EventMessage) message).getEventKey().equals(menuNode.getUrl())) continue;
			response = menuNode.handle(message);
			session.setCurrentMenu(menuNode);
			session.pushAssembleNode(menuNode);
			break;
		}

		if (response == null) {
			response = new EmptyMessage();
		}

		return response;
	}

	/**
	 * Records the follow, then answers in this order: a non-empty ticket hands the event to the
	 * account's plugin, a welcome key pulls a stored message, and otherwise the root menu text is
	 * sent with a greeting.
	 */
	protected SystemMessage handleSubscribeMessage(WeixinUserSession session, SystemMessage message) {
		WeixinUser winxinUser = message.getWeixinUser();
		EnterpriseAccount account = message.getEnterpriseAccount();
		EventMessage eMsg = (EventMessage) message;

		saveOrUpdateWeifen(1, winxinUser, account);

		WzWeixinSubscribe subscribe = new WzWeixinSubscribe();
		subscribe.setStatus(1);
		subscribe.setOpenId(winxinUser.getOpenId());
		subscribe.setCreateTime(DateHelper.now("yyyy-MM-dd HH:mm:ss"));
		subscribe.setAccountId(account.getId());
		weixinService.saveSubscribe(subscribe);
		weixinService.updateNewAdd(account.getId() + "");
		weixinService.updateFollowersCount(account.getId() + "", "subscribe");

		String ticket = eMsg.getTicket();
		if (null != ticket && !"".equals(ticket)) {
			SystemMessage response = weixinService.loadPlugin(account, message).handle(message);
			// An early plugin reply leaves the node stack as it was; only the paths below reset it
			// to the root.
			if (response != null) return response;
		}

		// Drops everything above the root node, so a new or returning follower starts at the main
		// menu.
		while (session.getAssembleNode().size() > 1) {
			session.popAssembleNode();
		}

		AssembleNode root = session.getCurrentAssembleNode();
		weixinService.loadAssembleChildren(root, account);
		TextMessage response = null;

		String backRootKeyword = account.getBackRootKeyword();
		String welcomeKey = account.getWelcomeKey();
		if (welcomeKey != null) {
			SystemMessage myresponse = MessageEngine.retriveMessage(weixinService.queryMessageLib(welcomeKey));
			if (myresponse != null) return myresponse;
		}

		response = (TextMessage) MessageEngine.generateResponseMessage(root);

		// With no description, the greeting is just the account name and the back-to-main-menu
		// hint is not appended. A description that already starts with the word for welcome
		// replaces the greeting; any other description follows the greeting on a new line.
		String desc = account.getDesc();
		if (desc == null) {
			response.setContent("欢迎关注 " + account.getAccountName());
			return response;
		}

		desc = desc.trim();

		if (desc.startsWith("欢迎")) {
			response.setContent(desc);
		} else {
			response.setContent("欢迎关注 " + account.getAccountName() + "\n" + desc);
		}

		if (backRootKeyword != null && !backRootKeyword.isEmpty()) {
			response.setContent(response.getContent() + "\n" + "(输入 " + backRootKeyword + " 返回主菜单)");
		}

		return response;
	}

	/**
	 * Marks the follower as unsubscribed, stores a status 0 subscribe record and updates the
	 * follower count. Unlike subscribe, it does not call updateNewAdd, and the reply is always
	 * empty.
	 */
	protected SystemMessage handleUnsubscribeMessage(WeixinUserSession session, SystemMessage message) {
		WeixinUser winxinUser = message.getWeixinUser();
		EnterpriseAccount account = message.getEnterpriseAccount();

		saveOrUpdateWeifen(0, winxinUser, account);

		WzWeixinSubscribe subscribe = new WzWeixinSubscribe();
		subscribe.setStatus(0);
		subscribe.setOpenId(winxinUser.getOpenId());
		subscribe.setCreateTime(DateHelper.now("yyyy-MM-dd HH:mm:ss"));
		subscribe.setAccountId(account.getId());
		weixinService.saveSubscribe(subscribe);

		weixinService.updateFollowersCount(account.getId() + "", "unsubscribe");

		return new EmptyMessage();
	}

	/**
	 * Loads the follower row for this openId and account id, creates one if none exists, and sets
	 * subscribe to the given 1 or 0. The subscribe time is reset to now in both cases. Subscribing
	 * fetches the profile from the WeChat API and increments the subscribe counter; unsubscribing
	 * stamps the unsubscribe time and increments its counter.
	 */
	protected void saveOrUpdateWeifen(int subscribe, WeixinUser winxinUser, EnterpriseAccount account) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("openId", winxinUser.getOpenId());
		param.put("publicAccount", account.getId() + "");
		WzWeixinWeiFen wf = weifenService.getWeifenByOpenIdAndPublicAccount(param);

		if (wf == null) {
			wf = new WzWeixinWeiFen();
		}

		String openId = winxinUser.getOpenId();
		wf.setOpenId(openId);
		wf.setPublicAccount(account.getId() + "");
		wf.setSubscribe(subscribe);
		wf.setSubscribeTime(new Date());

		if (subscribe == 0) {
			wf.setUnSubscribeTime(new Date());
			wf.setUnSubscribeTimes(wf.getUnSubscribeTimes() + 1);
		} else {
			WXUserinfoBean wxUserinfo = WeixinApi.getUserInfo(account, openId);
			wf.setLanguage(wxUserinfo.getLanguage());
			wf.setNickName(wxUserinfo.getNickname());
			wf.setSex(Integer.valueOf(wxUserinfo.getSex()));
			wf.setCity(wxUserinfo.getCity());
			wf.setLanguage(wxUserinfo.getLanguage());
			wf.setCountry(wxUserinfo.getCountry());
			wf.setProvince(wxUserinfo.getProvince());
			wf.setHeadImage(wxUserinfo.getHeadimgurl());
			wf.setSubscribeTimes(wf.getSubscribeTimes() + 1);
			wf.setUnSubscribeTime(null);
		}

		// If the save throws, it is retried once with a placeholder nickname meaning unknown
		// nickname. A second failure is only logged, so callers never see the exception.
		try {
			weifenService.saveOrUpdateWeifen(wf);
		} catch (Exception e) {
			LOG.error("save weifen user error 1[" + wf.getNickName() + "] openid[" + wf.getOpenId() + "] " + e.toString());
			e.printStackTrace();

			wf.setNickName("未知昵称");
			try {
				weifenService.saveOrUpdateWeifen(wf);
			} catch (Exception e1) {
				LOG.error("save weifen user error 2[" + wf.getNickName() + "] openid[" + wf.getOpenId() + "] " + e1.toString());
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Resets the stack to the root node and clears the current menu, then resends the root menu
	 * text, adding the back-to-main-menu hint when the account has a keyword.
	 */
	protected SystemMessage handleBackRootMessage(WeixinUserSession session, SystemMessage message) {
		while (session.getAssembleNode().size() > 1) {
			session.popAssembleNode();

		}

		session.setCurrentMenu(null);

		EnterpriseAccount account = message.getEnterpriseAccount();

		String backRootKeyword = account.getBackRootKeyword();
		AssembleNode root = session.getCurrentAssembleNode();
		weixinService.loadAssembleChildren(root, account);
		TextMessage response = (TextMessage) MessageEngine.generateResponseMessage(root);

		if (backRootKeyword != null && !backRootKeyword.isEmpty()) {
			response.setContent(response.getContent() + "\n" + "(输入 " + backRootKeyword + " 返回主菜单)");
		}

		return response;
	}

	/**
	 * Gives the current node the first chance to answer. If it returns null, the input is matched
	 * against the current node's children by keyword or by 1-based position, then by
	 * AssembleMatcher across the account. A matched node is pushed and answers; if there is still
	 * no reply, the account's default reply is used.
	 */
	protected SystemMessage handleAssembleMessage(WeixinUserSession session, SystemMessage message) {
		EnterpriseAccount account = message.getEnterpriseAccount();
		AssembleNode current = session.getCurrentAssembleNode();
		weixinService.loadAssembleChildren(current, account);

		SystemMessage response = current.handle(message);
		if (response != null) return response;

		int index = -1;
		String msgPre = "";
		// Only text messages (type 1) supply input. For other types msgPre stays empty and index
		// stays -1, so no position can match.
		if (message.getType() == 1) {
			msgPre = ((TextMessage) message).getContent();
			if (msgPre == null) {
				msgPre = "";
			}

			msgPre = msgPre.trim();
		}

		// Up to three digits are read as a child position: "2" gives index 2, while "1000" or "2a"
		// leaves index at -1.
		if (msgPre.matches("\\d{1,3}")) {
			index = Integer.parseInt(msgPre);
		}

		boolean handled = false;
		int position = 1;
		Set<AssembleNode> children = current.getChildren();
		for (AssembleNode node : children) {
			// 按关键字或序号匹配子节点，序号只在关键字不匹配时递增
			if (msgPre.equals(node.getAssembleKeyword()) || index == position++) {
				weixinService.loadAssembleChildren(node, account);
				session.pushAssembleNode(node);
				response = node.handle(message);
				current = node;
				handled = true;
				break;
			}
		}

		if (!handled) {
			AssembleNode node = new AssembleMatcher(account).match(message);
			if (node != null) {
				weixinService.loadAssembleChildren(node, account);
				session.pushAssembleNode(node);
				response = node.handle(message);
				current = node;
			}
		}

		// At this point current refers to the matched node if there was one, so the default reply
		// is built for that node.
		if (response == null) {
			response = generateDefaultMessage(current, message);
		}

		return response;
	}

	protected SystemMessage handleMassSendJobFinishMessage(WeixinUserSession session, SystemMessage message) {
		return new EmptyMessage();
	}

	/**
	 * Sessions live in the shared Cache under the string form of the hash code of a key built from
	 * the account and openId. A missing entry, or one of another type, yields a fresh session that
	 * is stored at once. The timeout is refreshed on every message from the session_timeout
	 * setting, which defaults to 7200.
	 */
	protected UserSession ensureSession(SystemMessage message) {
		WeixinUserSession session = null;
		String openId = message.getWeixinUser().getOpenId();
		String account = message.getEnterpriseAccount().getAccount();

		String sessionId = "weixin_session_cache_" + account + "_" + openId;
		sessionId = String.valueOf(sessionId.hashCode());
		Object obj = Cache.getInstance().get(sessionId);
		if (!(obj instanceof WeixinUserSession)) {
			session = new WeixinUserSession();
			session.setEnterpriseAccount(message.getEnterpriseAccount());
			session.setWinxinUser(message.getWeixinUser());
			session.setSessionId(sessionId);
			Cache.getInstance().set(sessionId, session);
		} else {
			session = (WeixinUserSession) obj;
		}

		session.setTimeout(SystemConfig.getInstance().getLong("session_timeout", 60 * 60 * 2L));
		return session;
	}

	/**
	 * Otherwise a root is pushed only when the stack is empty, as it is for a new session. Either
	 * way, handle and every handler can rely on getCurrentAssembleNode being non-null.
	 */
	protected void checkRootAssembleNode(WeixinUserSession session, SystemMessage message) {
		AssembleNode root = session.getCurrentAssembleNode();
		if ("1".equals(SystemConfig.getInstance().getString("isAllRoot"))) {// isAllRoot 为 1 时每次都压入新的根节点
			root = new AssembleNode();
			session.pushAssembleNode(root);
		} else {
			if (root == null) {
				root = new AssembleNode();
				session.pushAssembleNode(root);
			}
		}
	}

	/**
	 * Looks up the message stored under the account's default key. When that message is text and
	 * node has no children yet, the children are first loaded from the service. The looked-up
	 * reply is returned in both branches.
	 */
	protected SystemMessage generateDefaultMessage(AssembleNode node, SystemMessage message) {
		String content = "";
		if (message.getType() == 1) {
			content = ((TextMessage) message).getContent();
		}

		EnterpriseAccount account = message.getEnterpriseAccount();
		SystemMessage response = MessageEngine.retriveMessage(weixinService.queryMessageLib(account.getDefaultKey()));
		if (response == null) {// 当找不到默认的回复时，返回一个空消息
			return new EmptyMessage();
		}

		if (response.getType() == 1) {// 默认答复是文本信息
			Set<AssembleNode> children = node.getChildren();
			if (children.size() == 0) {
				weixinService.loadAssembleChildren(node, account);
				children = node.getChildren();
			}

			if (children.size() == 0) return response;
		}

		return response;
	}
}
