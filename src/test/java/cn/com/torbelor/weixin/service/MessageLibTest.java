/*
 * Exercises the message-library side of weixinEnginService against a database rebuilt once per
 * class. It covers adding entries, partial updates, lookups by key, id and type, deletion of
 * several ids at once, paging by type and category links. The service and the core DAO come from
 * one web context, and the DAO is used only to count rows directly. The tests keep to separate
 * types (text, news and image) and to separate tables, so their counts hold in any run order.
 */
package cn.com.torbelor.weixin.service;

import static org.junit.Assert.*;

import cn.com.torbelor.weixin.TestDb;
import cn.com.torbelor.weixin.dao.WeixinCoreDao;
import cn.com.torbelor.weixin.entity.WzMessageCategoryRef;

import com.sxit.entity.weixin.WzMessageLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/** Message library through weixinEnginService. */
public class MessageLibTest {

	static WeixinEnginService svc;
	static WeixinCoreDao dao;

	@BeforeClass
	public static void start() throws Exception {
		// Rebuilding before the context starts keeps rows from earlier runs out of the counts
		// asserted below.
		TestDb.recreate();
		ApplicationContext ctx = TestDb.startWebContext();
		svc = (WeixinEnginService) ctx.getBean("weixinEnginService");
		dao = (WeixinCoreDao) ctx.getBean("weixinCoreDao");
	}

	static String add(String key, String type, String title) {
		WzMessageLib lib = new WzMessageLib();
		lib.setMessageKey(key);
		lib.setType(type);
		lib.setTitle(title);
		lib.setContent(title + " text");
		return svc.addMessageLib(lib);
	}

	static List<String> titles(List<WzMessageLib> libs) {
		List<String> t = new ArrayList<String>();
		for (WzMessageLib l : libs) {
			t.add(l.getTitle());
		}
		return t;
	}

	@Test
	public void addUpdateFindAndDelete() {
		String id = add("hello", "text", "Hello");
		String id2 = add("bye", "text", "Bye");
		// The id comes back as a decimal string, so it is parsed to Long for the id lookup.
		assertTrue(id.matches("\\d+"));
		assertEquals("hello", svc.queryMessageLibById(Long.valueOf(id)).get(0).getMessageKey());

		WzMessageLib change = new WzMessageLib();
		change.setMessageId(Long.valueOf(id));
		change.setContent("changed");
		assertEquals(1, svc.updateMessageLib(change));
		WzMessageLib l = svc.queryMessageLib("hello").get(0);
		assertEquals("changed", l.getContent());
		assertEquals("Hello", l.getTitle()); // fields left null are kept

		// The map overload takes the id as a string under the key "messageId".
		Map<String, String> byId = new HashMap<String, String>();
		byId.put("messageId", id2);
		assertEquals("Bye", svc.queryMessageLibById(byId).get(0).getTitle());
		Map<String, String> byType = new HashMap<String, String>();
		byType.put("type", "text");
		assertEquals(2, svc.queryMessageLibByType(byType).size());

		// The ids are joined by commas, and the call returns the number of rows deleted, two here.
		assertEquals(2, svc.delMessageLib(id + "," + id2));
		assertTrue(svc.queryMessageLib("hello").isEmpty());
		assertEquals(0, svc.countMessageLibByType("text"));
	}

	@Test
	public void newsArePagedByKeysOtherTypesByRows() {
		add("n1", "news", "n1a");
		add("n2", "news", "n2a");
		// Key n1 gets a second article, so it now stands for two rows.
		add("n1", "news", "n1b");
		add("n3", "news", "n3a");
		for (int i = 1; i <= 3; i++) {
			add("img" + i, "image", "img" + i);
		}
		assertEquals(Arrays.asList("n1a", "n1b"), titles(svc.queryMessageLib("n1")));
		// a page of keys brings every article of those keys
		assertEquals(Arrays.asList("n1a", "n2a", "n1b"), titles(svc.getMessageLibByType("news", 0, 2)));
		// Offset 2 skips two keys and leaves only n3.
		assertEquals(Arrays.asList("n3a"), titles(svc.getMessageLibByType("news", 2, 2)));
		// An offset past the last key gives an empty list, not an error.
		assertTrue(svc.getMessageLibByType("news", 9, 2).isEmpty());
		// For image the offset counts rows: offset 1 skips img1, and size 5 takes the rest.
		assertEquals(Arrays.asList("img2", "img3"), titles(svc.getMessageLibByType("image", 1, 5)));
		// The count is by rows, so news gives 4 for its 3 keys.
		assertEquals(4, svc.countMessageLibByType("news"));
		assertEquals(3, svc.countMessageLibByType("image"));
	}

	@Test
	public void categoryRef() {
		WzMessageCategoryRef ref = new WzMessageCategoryRef();
		ref.setCategoryId(3);
		ref.setMessageId(9);
		svc.addCategoryRef(ref);
		assertEquals(1, dao.getSingleTabTotal("wz_message_category_ref"));
	}
}
