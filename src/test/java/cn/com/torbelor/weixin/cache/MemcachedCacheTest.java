/*
 * Runs the cache against a real memcached. The tests cover plain set, get and delete with expiry,
 * a WeixinUserSession round trip that must keep its node tree, concrete classes and
 * back-references, and CustomerServiceSession storing itself in the shared cache under the user's
 * openId. The @BeforeClass sets memcached_addr and initializes the JVM-wide pool before any
 * MemcachedCache is built, so that order must hold.
 */
package cn.com.torbelor.weixin.cache;

import static org.junit.Assert.*;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.common.WeixinUser;
import cn.com.torbelor.weixin.common.AssembleNode;
import cn.com.torbelor.weixin.common.CustomerServiceSession;
import cn.com.torbelor.weixin.common.WeixinUserSession;
import cn.com.torbelor.weixin.plugin.WeiXinDefaultPlugin;
import cn.com.torbelor.weixin.system.SystemConfig;

import org.junit.BeforeClass;
import org.junit.Test;

/** Needs memcached on 127.0.0.1:11211 (.ci/run starts it). */
public class MemcachedCacheTest {

	static Cache cache;

	@BeforeClass
	public static void connect() {
		SystemConfig.getInstance().setConfig("memcached_addr", "127.0.0.1:11211");
		assertTrue("memcached answers on 127.0.0.1:11211", Cache.initialize());
		cache = new MemcachedCache();
	}

	@Test
	public void setGetDeleteAndExpire() throws Exception {
		// A nanoTime suffix gives each run its own key, so a value left over from an earlier run
		// cannot satisfy the asserts.
		String key = "t_" + System.nanoTime();
		assertTrue(cache.set(key, "v1"));
		assertEquals("v1", cache.get(key));
		cache.delete(key);
		assertNull(cache.get(key));

		// The third argument is treated as milliseconds here: 1000 gives the entry about one
		// second, and the 2500 ms sleep leaves margin before the null check.
		assertTrue(cache.set(key, "v2", 1000));
		assertEquals("v2", cache.get(key));
		Thread.sleep(2500);
		assertNull(cache.get(key));
	}

	@Test
	public void userSessionComesBackWhole() {
		WeixinUserSession session = new WeixinUserSession();
		EnterpriseAccount account = new EnterpriseAccount();
		account.setAccount("gh_mc");
		account.setId(9L);
		WeixinUser user = new WeixinUser();
		user.setOpenId("o_mc");
		session.setEnterpriseAccount(account);
		session.setWinxinUser(user);
		AssembleNode root = new AssembleNode();
		// The child is a plugin subclass so that the test can check the concrete class survives
		// serialization.
		AssembleNode child = new WeiXinDefaultPlugin();
		child.setTitle("营业厅");
		// This is stored as the Long 0 but read back as the string "0" after the round trip.
		child.setAttribute("type", 0L);
		root.addChild(child);
		session.pushAssembleNode(root);
		session.pushAssembleNode(child);
		String key = "s_" + System.nanoTime();
		// Both nodes are pushed, so the stack holds root then child and getCurrentAssembleNode
		// returns the child.
		assertTrue(cache.set(key, session, 60000));

		WeixinUserSession back = (WeixinUserSession) cache.get(key);
		assertEquals(2, back.getAssembleNode().size());
		AssembleNode top = back.getCurrentAssembleNode();
		assertTrue(top instanceof WeiXinDefaultPlugin);
		assertEquals("营业厅", top.getTitle());
		assertEquals("0", top.getAttribute("type"));
		// The child's session and parent must be the very objects in the deserialized session and
		// stack, not separate copies; assertSame checks these links.
		assertSame(back, top.getSession());
		assertSame(back.getAssembleNode().get(0), top.getParent());
		assertEquals("gh_mc", back.getEnterpriseAccount().getAccount());
		assertEquals("o_mc", back.getWinxinUser().getOpenId());
		cache.delete(key);
	}

	@Test
	public void customerServiceSessionIsStoredUnderOpenId() throws Exception {
		String openId = "o_cs_" + System.nanoTime();
		CustomerServiceSession cs = new CustomerServiceSession(openId, 3L, "nick", 9L, "客服");
		// After active(), Cache.getInstance() returns the session under its openId, which is what
		// the next assert reads.
		cs.active();
		assertEquals("nick", ((CustomerServiceSession) Cache.getInstance().get(openId)).getNickName());
		assertFalse(cs.isExpire());
		// With a timeout of 0 and a sleep of over a second, isExpire must turn true; destroy must
		// then remove the cache entry.
		cs.setTimeout(0);
		Thread.sleep(1100);
		assertTrue(cs.isExpire());
		cs.destroy();
		assertNull(Cache.getInstance().get(openId));

		// The three-argument constructor still yields accountId 9 once it is activated.
		new CustomerServiceSession(openId, 3L, 9L).active();
		assertEquals(Long.valueOf(9), ((CustomerServiceSession) Cache.getInstance().get(openId)).getAccountId());
		Cache.getInstance().delete(openId);
	}
}
