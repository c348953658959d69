/*
 * Exercises account lookups, counters, the plugin registry, the assemble tree, custom menus, the
 * choice of plugin for a QR scene, interaction messages, params, map points, redirects and
 * subscribe records through weixinEnginService. start() rebuilds the database and seeds account 20
 * with an assemble tree, a custom menu, two messages, a redirect and two map points. It also adds
 * account 21, which has a numeric-looking account name, and then starts the web context. The row
 * counts the tests assert come from these seeds plus the plugins and params that the rebuild
 * provides.
 */
package cn.com.torbelor.weixin.service;

import static org.junit.Assert.*;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.message.EventMessage;
import cn.com.torbelor.weixin.TestDb;
import cn.com.torbelor.weixin.common.AssembleNode;
import cn.com.torbelor.weixin.dao.WeixinCoreDao;
import cn.com.torbelor.weixin.entity.TSystemParamsBean;
import cn.com.torbelor.weixin.plugin.SubscribeQrCodePlugin;
import cn.com.torbelor.weixin.plugin.WeiXinDefaultPlugin;
import cn.com.torbelor.weixin.plugin.WeiXinYYTPlugin;
import cn.com.torbelor.weixin.plugin.YXWiFIPlugin;

import com.sxit.entity.weixin.WzWeixinPlugin;
import com.sxit.entity.weixin.WzWeixinSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/** Accounts and their structure through weixinEnginService. */
public class WeixinEnginServiceTest {

	static WeixinEnginService svc;
	static WeixinCoreDao dao;

	@BeforeClass
	public static void start() throws Exception {
		TestDb.recreate();
		// Account 20 starts with new_add 5 and one follower. Account 21 starts at zero so the
		// follower floor can be reached, and its account "2000" shows that a name match comes
		// before an id match.
		TestDb.exec("INSERT INTO wz_weixin_public_account (account_id, account, account_name, plugin_key, new_add, followers_count) VALUES "
				+ "(20, 'gh_twenty', 'Twenty', 'qrcode', 5, 1), (21, '2000', 'Digits', NULL, 0, 0)");
		// The roots sort by sort_no as News (1), Halls (2) and QR 7 (9). Odd sits under Halls with
		// a plugin key that no plugin has. QR 7's msg_key qrscene_7 is the row a scan with key 7
		// reaches.
		TestDb.exec("INSERT INTO wz_weixin_assemble (assemble_id, account_id, parent_id, name, msg_key, plugin_key, message_key, sort_no) VALUES "
				+ "(201, 20, -1, 'Halls', '1', 'yyt', 'm-halls', 2), (202, 20, -1, 'News', '2', 'default', 'm-news', 1),"
				+ "(203, 20, 201, 'Odd', 'x', 'nosuch', NULL, 0), (204, 20, -1, 'QR 7', 'qrscene_7', 'default', 'm-qr7', 9)");
		TestDb.exec("INSERT INTO wz_weixin_customer_menu (menu_id, account_id, name, msg_key, plugin_key) VALUES (301, 20, 'WiFi', 'wifi', 'wifi')");
		// One message belongs to assemble 201 and the other to custom menu 301.
		TestDb.exec("INSERT INTO wz_weixin_message (assemble_id, menu_id, title) VALUES (201, NULL, 'a'), (NULL, 301, 'b')");
		TestDb.exec("INSERT INTO wz_weixin_oauth_redirect (account_id, menukey, redirect_url) VALUES (20, 3, 'http://x/page')");
		TestDb.exec("INSERT INTO t_weixin_map (arercode, x, y, address) VALUES ('A', '108.9', '34.2', 'one'), ('B', '109.0', '34.3', 'two')");
		ApplicationContext ctx = TestDb.startWebContext();
		svc = (WeixinEnginService) ctx.getBean("weixinEnginService");
		dao = (WeixinCoreDao) ctx.getBean("weixinCoreDao");
	}

	/**
	 * Uses plugin key qrcode, the same key the seeded account row has.
	 */
	static EnterpriseAccount account20() {
		EnterpriseAccount ea = new EnterpriseAccount();
		ea.setId(20L);
		ea.setType(0);
		ea.setPluginKey("qrcode");
		return ea;
	}

	/**
	 * Appends the runtime class so the assertions show which plugin each node was built as.
	 */
	static List<String> titles(Iterable<AssembleNode> nodes) {
		List<String> t = new ArrayList<String>();
		for (AssembleNode n : nodes) {
			t.add(n.getTitle() + ":" + n.getClass().getSimpleName());
		}
		return t;
	}

	@Test
	public void accountByNameElseByNumericId() {
		// Trace: gh_twenty matches by name; 20 matches no name and falls back to account id 20;
		// 2000 is account 21's name and is checked before the id; gh_none and 999 match neither
		// way.
		assertEquals(Long.valueOf(20), svc.searchWeixinPublicAccountByAccount("gh_twenty").getAccountId());
		assertEquals("Twenty", svc.searchWeixinPublicAccountByAccount("20").getAccountName());
		assertEquals("Digits", svc.searchWeixinPublicAccountByAccount("2000").getAccountName()); // the name wins
		assertNull(svc.searchWeixinPublicAccountByAccount("gh_none"));
		assertNull(svc.searchWeixinPublicAccountByAccount("999"));
		Map<String, String> id = Collections.singletonMap("accountId", "20");
		assertEquals("qrcode", svc.loadEnterpriseAccount(id).getPluginKey());
	}

	@Test
	public void countersAndFollowersFloor() {
		// Returns the rows updated: new_add goes from 5 to 6, and an unknown account gives 0.
		assertEquals(1, svc.updateNewAdd("20"));
		assertEquals(Integer.valueOf(6), svc.loadEnterpriseAccount(Collections.singletonMap("accountId", "20")).getNewAdd());
		assertEquals(0, svc.updateNewAdd("999"));
		// Trace for account 21: it starts at 0, subscribe makes 1 and unsubscribe makes 0. The
		// next unsubscribe still reports one row, but the count stays at 0, and subscribe brings
		// it back to 1.
		svc.updateFollowersCount("21", "subscribe");
		svc.updateFollowersCount("21", "unsubscribe");
		assertEquals(1, svc.updateFollowersCount("21", "unsubscribe"));
		assertEquals(Integer.valueOf(0), svc.loadEnterpriseAccount(Collections.singletonMap("accountId", "21")).getFollowerscount());
		svc.updateFollowersCount("21", "subscribe");
		assertEquals(Integer.valueOf(1), svc.loadEnterpriseAccount(Collections.singletonMap("accountId", "21")).getFollowerscount());
	}

	@Test
	public void pluginRegistry() {
		List<WzWeixinPlugin> seeded = svc.loadDatabasePluginList();
		// The six plugins come from the rebuild.
		assertEquals(6, seeded.size());
		WzWeixinPlugin p = new WzWeixinPlugin();
		p.setPluginKey("xtest");
		p.setPluginClass("a.B");
		// The plugin is added with one class name and then changed to another, and the lookup
		// builds an instance of the changed class.
		dao.addWeixinPluginInfo(p);
		p.setPluginClass(AssembleNode.class.getName());
		dao.updateWeixinPluginInfo(p);
		assertEquals(AssembleNode.class, svc.getPluginImplementation("xtest").getClass());
		// Deleting by key brings the list back to six.
		dao.delWeixinPluginInfo(Collections.singletonMap("pluginKey", "xtest"));
		assertEquals(6, svc.loadDatabasePluginList().size());
	}

	@Test
	public void treeMenusAndPluginNodes() {
		AssembleNode root = new AssembleNode();
		// Fills the root with account 20's top-level nodes in sort_no order, each built as the
		// plugin class of its row.
		svc.loadAssembleChildren(root, account20());
		assertEquals("[News:WeiXinDefaultPlugin, Halls:WeiXinYYTPlugin, QR 7:WeiXinDefaultPlugin]", titles(root.getChildren()).toString());
		AssembleNode halls = root.getChildren().toArray(new AssembleNode[0])[1];
		svc.loadAssembleChildren(halls, account20());
		assertEquals("[Odd:AssembleNode]", titles(halls.getChildren()).toString()); // unknown plugin key
		// Returns all four assemble rows of the account, children included.
		assertEquals(4, svc.loadAssembleByAccount(account20()).size());
		assertTrue(svc.getPluginImplementation("yyt") instanceof WeiXinYYTPlugin);
		assertTrue(svc.getPluginImplementation("default") instanceof WeiXinDefaultPlugin);

		// The single custom menu, whose plugin key is wifi, is built as YXWiFIPlugin.
		List<AssembleNode> menus = svc.loadCustomMenuList(account20());
		assertEquals(1, menus.size());
		assertTrue(menus.get(0) instanceof YXWiFIPlugin);

		// A SCAN with key 7 reaches the row whose msg_key is qrscene_7. The node class comes from
		// the account's plugin key, qrcode, while the message key and id come from row 204.
		EventMessage scan = new EventMessage();
		scan.setEvent("SCAN");
		scan.setEventKey("7");
		AssembleNode qr = svc.loadPlugin(account20(), scan);
		assertTrue(qr instanceof SubscribeQrCodePlugin); // the account's plugin
		assertEquals("m-qr7", qr.getMessageKey());
		assertEquals(Long.valueOf(204), qr.getId());

		// Messages are found by assemble id for tree nodes and by menu id for custom menus.
		assertEquals("a", svc.loadInteractionAssemble(halls).get(0).getTitle());
		assertEquals("b", svc.loadInteractionAssemble(menus.get(0)).get(0).getTitle());
		AssembleNode any = new AssembleNode();
		// A node with type 5 and no id gets both seeded messages back.
		any.setAttribute("type", 5);
		assertEquals(2, svc.loadInteractionAssemble(any).size());
	}

	@Test
	public void paramsMapsRedirectsAndSubscribeLog() {
		boolean found = false;
		for (TSystemParamsBean p : svc.querySystemParams()) {
			found |= "session_timeout".equals(p.getParamsName()) && "7200".equals(p.getParamsValue());
		}
		assertTrue(found);
		assertEquals(2, svc.queryTweixMap().size());
		Map<String, String> filter = new HashMap<String, String>();
		filter.put("arercode", "B");
		assertEquals("two", svc.queryTweix(filter).get(0).getAddress());
		assertEquals("http://x/page", svc.getOauthRedirect().get(0).getRedirectUrl());

		WzWeixinSubscribe s = new WzWeixinSubscribe();
		s.setAccountId(20L);
		s.setOpenId("o-sub");
		s.setStatus(1);
		s.setCreateTime("2024-01-02 03:04:05");
		svc.saveSubscribe(s);
		// saveSubscribe leaves exactly one row.
		assertEquals(1, dao.getSingleTabTotal("wz_weixin_subscribe"));
	}
}
