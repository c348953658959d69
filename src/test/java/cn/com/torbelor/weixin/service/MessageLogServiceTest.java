/*
 * Exercises messageLogService against a rebuilt database that holds a customer-menu tree for two
 * accounts. It saves and updates a message log row and finds a menu by its key or by its URL. The
 * URL lookup is scoped to one account, and the seeded URLs are shared so that each assertion pins
 * which menu wins a tie.
 */
package cn.com.torbelor.weixin.service;

import static org.junit.Assert.*;

import cn.com.torbelor.weixin.TestDb;

import com.sxit.entity.weixin.WzWeiXinMessageLog;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Message log and menu lookups through messageLogService. */
public class MessageLogServiceTest {

	static MessageLogService svc;

	@BeforeClass
	public static void start() throws Exception {
		TestDb.recreate();
		// account 10: roots R1 (child C4), R2, R3 (child C5), R6 (child C8), R7 (child C9); account 11 one root.
		TestDb.exec("INSERT INTO wz_weixin_customer_menu (menu_id, account_id, parent_id, name, msg_key, url) VALUES "
				+ "(1, 10, -1, 'R1', 'k1', 'u-roots'), (2, 10, -1, 'R2', 'k2', 'u-roots'), (3, 10, -1, 'R3', NULL, 'u-mixed'),"
				+ "(4, 10, 1, 'C4', NULL, 'u-mixed'), (5, 10, 3, 'C5', NULL, 'u-single'), (6, 10, -1, 'R6', NULL, 'u-parents'),"
				+ "(7, 10, -1, 'R7', NULL, 'u-parents'), (8, 10, 6, 'C8', NULL, NULL), (9, 10, 7, 'C9', NULL, NULL),"
				+ "(10, 11, -1, 'other account', NULL, 'u-roots')");
		svc = (MessageLogService) TestDb.startWebContext().getBean("messageLogService");
	}

	/**
	 * Scopes the lookup to account 10, so menu 10 of account 11, which also uses u-roots, never
	 * matches.
	 */
	static String menuByUrl(String url) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("url", url);
		m.put("accountId", "10");
		return svc.getCustomerMenuByUrl(m).getName();
	}

	@Test
	public void saveAndUpdate() {
		WzWeiXinMessageLog log = new WzWeiXinMessageLog();
		log.setPublicAccountId("10");
		log.setOpenId("o-log");
		log.setDirection("1");
		log.setType("text");
		log.setContent("hi");
		log.setTime("2024/05/06 07:08:09");
		// save fills the generated id into the same log object, which is why the next line reads
		// it from log.
		assertNotNull(svc.save(log).getLogId());
		assertTrue(log.getLogId().matches("\\d+"));
		log.setSendStatus("1");
		assertEquals(1, svc.update(log));
	}

	@Test
	public void menuByKey() {
		assertEquals("R2", svc.getCustomerMenuByKey("k2").getName());
		// An unknown key yields null rather than an exception.
		assertNull(svc.getCustomerMenuByKey("none"));
	}

	@Test
	public void menuByUrlPrefersChildThenRootWithoutChildrenThenFirst() {
		assertEquals("C5", menuByUrl("u-single"));
		// u-mixed is shared by root R3 and child C4, and the child wins.
		assertEquals("C4", menuByUrl("u-mixed"));
		// u-roots: R1 has child C4 while R2 has none, so R2 wins although R1 comes first.
		assertEquals("R2", menuByUrl("u-roots"));
		// u-parents: R6 and R7 both have children, so the first one, R6, is taken.
		assertEquals("R6", menuByUrl("u-parents"));
	}
}
