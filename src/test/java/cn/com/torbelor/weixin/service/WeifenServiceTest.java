/*
 * Exercises weifenService, which keeps one follower row per open id and public account, against a
 * database rebuilt once per class. One test shows saveOrUpdateWeifen inserting on a new open id
 * and then updating that row when the same open id repeats. The other covers save, lookups with
 * and without an account, updates by id and by open id, and paged and filtered listing. The two
 * tests use accounts 1 and 2, so neither sees the other's rows.
 */
package cn.com.torbelor.weixin.service;

import static org.junit.Assert.*;

import cn.com.torbelor.weixin.TestDb;

import com.sxit.entity.weixin.WzWeixinWeiFen;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Fans through weifenService. */
public class WeifenServiceTest {

	static WeifenService svc;

	@BeforeClass
	public static void start() throws Exception {
		TestDb.recreate();
		svc = (WeifenService) TestDb.startWebContext().getBean("weifenService");
	}

	static WzWeixinWeiFen fan(String openId, String account, String nick) {
		WzWeixinWeiFen f = new WzWeixinWeiFen();
		f.setOpenId(openId);
		f.setPublicAccount(account);
		f.setNickName(nick);
		f.setSubscribe(1);
		f.setSubscribeTime(new Date());
		return f;
	}

	/**
	 * Reads the arguments as key, value pairs, so it expects an even count.
	 */
	static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void saveOrUpdateInsertsThenUpdatesTheSameOpenId() {
		assertEquals(1, svc.saveOrUpdateWeifen(fan("o-1", "1", "first")));
		WzWeixinWeiFen again = fan("o-1", "1", "second");
		again.setSubscribeTimes(2);
		// The second call finds o-1 and updates it, and the count of one below confirms that no
		// new row was added.
		assertEquals(1, svc.saveOrUpdateWeifen(again));

		assertEquals(Integer.valueOf(1), svc.countFansList(map("publicAccount", "1")));
		WzWeixinWeiFen stored = svc.getWeifenByOpenIdAndPublicAccount(map("openId", "o-1", "publicAccount", "1"));
		assertEquals("second", stored.getNickName());
		assertEquals(2, stored.getSubscribeTimes());
		assertNotNull(stored.getSubscribeTime());
	}

	@Test
	public void saveFindUpdateAndPage() {
		WzWeixinWeiFen a = svc.save(fan("p-1", "2", "pa"));
		svc.save(fan("p-2", "2", "pb"));
		svc.save(fan("p-3", "2", "pc"));
		assertNotNull(a.getWeifenId());
		assertEquals("2", svc.getWeifenByOpenId("p-1").getPublicAccount());
		// The open id exists but under account 2, so asking for account 9 yields null.
		assertNull(svc.getWeifenByOpenIdAndPublicAccount(map("openId", "p-1", "publicAccount", "9")));

		a.setCity("Xi'an");
		assertEquals(1, svc.update(a));
		a.setProvince("Shaanxi");
		// a still carries the city, so the update by open id writes both fields.
		assertEquals(1, svc.updateByOpenId(a));
		WzWeixinWeiFen stored = svc.getWeifenByOpenId("p-1");
		assertEquals("Xi'an", stored.getCity());
		assertEquals("Shaanxi", stored.getProvince());

		// Offset 1 with size 5 over three rows leaves two rows, starting with p-2.
		List<WzWeixinWeiFen> page = svc.getFansList(map("publicAccount", "2"), 1, 5);
		assertEquals(2, page.size());
		assertEquals("p-2", page.get(0).getOpenId());
		assertEquals(Integer.valueOf(3), svc.countFansList(map("publicAccount", "2")));
		// Only pb contains "b", so the nickName filter matches on part of the name.
		assertEquals(Integer.valueOf(1), svc.countFansList(map("publicAccount", "2", "nickName", "b")));
	}
}
