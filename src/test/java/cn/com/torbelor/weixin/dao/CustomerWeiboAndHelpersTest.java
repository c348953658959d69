/*
 * Integration tests on the rebuilt weixin_test database. The @BeforeClass recreates the schema,
 * seeds customer bindings, rooms, three public accounts and three message-log rows, and then
 * starts the Spring context, whose beans are fetched by name. The tests check the customer and
 * Weibo service queries and the generic WeixinCoreDao helpers. Because startWebContext reuses a
 * context already running in the JVM, the seed rows are what each class controls.
 */
package cn.com.torbelor.weixin.dao;

import static org.junit.Assert.*;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.weixin.TestDb;
import cn.com.torbelor.weixin.entity.CstAuth;
import cn.com.torbelor.weixin.entity.MyRoom;
import cn.com.torbelor.weixin.service.CustomerService;
import cn.com.torbelor.weixin.service.WeiboEnginService;

import com.sxit.entity.weixin.WzWeixinPlugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/** Customer bindings, Weibo queries and the generic DAO helpers. */
public class CustomerWeiboAndHelpersTest {

	static ApplicationContext ctx;

	@BeforeClass
	public static void start() throws Exception {
		TestDb.recreate();
		TestDb.exec("INSERT INTO t_cst_auth (cst_guid, weixin_id) VALUES (500, 'wx-1'), (501, 'wx-1')");
		TestDb.exec("INSERT INTO t_my_room (room_id, cst_guid, room_name) VALUES (1, 500, 'A-101'), (2, 500, 'B-202')");
		TestDb.exec("INSERT INTO wz_weixin_public_account (account_id, account, account_name, type, status) VALUES "
				+ "(30, 'wb30', 'Weibo', 1, 1), (31, 'wb31', 'Off', 1, 0), (32, 'gh32', 'WeChat', 0, 1)");
		TestDb.exec("INSERT INTO wz_weixin_message_log (public_account_id, open_id, direction, msg_key) VALUES "
				+ "('30', 'a', '1', 'm1'), ('30', 'b', '1', 'm2'), ('30', 'a', '2', 'm3')");
		ctx = TestDb.startWebContext();
	}

	@Test
	public void customerBindingsAndRooms() {
		CustomerService svc = (CustomerService) ctx.getBean("customerService");
		List<CstAuth> auth = svc.getCustomerIdByWeixinId("wx-1");
		// Both bindings for wx-1 come back, with 501 second, so the query returns 500 first.
		assertEquals(2, auth.size());
		assertEquals(501, auth.get(1).getCstGUID());
		List<MyRoom> rooms = svc.getMyRoomsByCstId(500);
		assertEquals("B-202", rooms.get(1).getRoomName());
		// Customer 501 has no rooms, and the result is an empty list, not null.
		assertTrue(svc.getMyRoomsByCstId(501).isEmpty());
	}

	@Test
	public void weiboQueries() {
		WeiboEnginService svc = (WeiboEnginService) ctx.getBean("weiboEnginService");
		List<EnterpriseAccount> accounts = svc.searchSomeIdByWeibo();
		// Of the three seeded accounts, only 30 is type 1 with status 1; 31 is off and 32 is type
		// 0.
		assertEquals(1, accounts.size());
		assertEquals(Long.valueOf(30), accounts.get(0).getId());
		assertEquals("Weibo", accounts.get(0).getAccountName());
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("accountId", "30");
		// Account 30 has incoming rows m1 (user a) and m2 (user b) and the outgoing m3; getting m2
		// means only direction "1" rows count and the last of them wins.
		assertEquals("m2", svc.getlastMsgUid(p));
		p.put("openId", "a");
		// Adding openId a narrows the result to a's incoming row, m1.
		assertEquals("m1", svc.whetherLastMsgUid(p));
		p.put("accountId", "31");
		// Account 31 has no log rows, so the result is null.
		assertNull(svc.getlastMsgUid(p));
	}

	@Test
	public void genericHelpers() {
		WeixinCoreDao dao = (WeixinCoreDao) ctx.getBean("weixinCoreDao");
		assertEquals(2, dao.getSingleTabTotal("t_my_room"));
		// After room ids 1 and 2, the next sequence comes back as the string "3".
		assertEquals("3", dao.getSingleTabSeq("t_my_room"));
		// iisExists is true when the named query returns rows for the parameter and false for an
		// unknown weixin id.
		assertTrue(dao.iisExists("customer.getCustomerIdByWeixinId", "wx-1"));
		assertFalse(dao.iisExists("customer.getCustomerIdByWeixinId", "nobody"));

		WzWeixinPlugin p = new WzWeixinPlugin();
		p.setPluginKey("helper");
		p.setPluginClass("x.Y");
		dao.iinsert("weixin.addWeixinPluginInfo", p);
		p.setPluginName("named");
		assertEquals(1, dao.iupdate("weixin.updateWeixinPluginInfo", p));
		// Seven plugins means the row inserted here plus six that schema.sql seeds, so this count
		// moves if that seed changes.
		assertEquals(7, dao.queryForList("weixin.queryWeixinPluginList").size());
		// The delete returns one affected row and removes the helper plugin so other tests see
		// only the seeded list.
		assertEquals(1, dao.idelete("weixin.delWeixinPluginInfo", Collections.singletonMap("pluginKey", "helper")));
	}
}
