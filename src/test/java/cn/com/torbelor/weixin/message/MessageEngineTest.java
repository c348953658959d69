/*
 * Unit tests for MessageEngine's static helpers and AssembleNode keyword matching, using no
 * database or cache. retriveMessage turns message-library rows into reply objects by type,
 * generateResponseMessage renders a root node as a numbered text menu, and isCurrentKeyword
 * matches text, CLICK and VIEW input against a node.
 */
package cn.com.torbelor.weixin.message;

import static org.junit.Assert.*;

import cn.com.torbelor.entity.weixin.message.EventMessage;
import cn.com.torbelor.entity.weixin.message.ImageMessage;
import cn.com.torbelor.entity.weixin.message.ImageTextMessage;
import cn.com.torbelor.entity.weixin.message.TextMessage;
import cn.com.torbelor.weixin.common.AssembleNode;

import com.sxit.entity.weixin.WzMessageLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MessageEngineTest {

	/**
	 * Builds a library row whose fields derive from the title, so title "a" gives content c-a,
	 * picture p-a and description d-a, and an assert can tell which row fed which field.
	 */
	static WzMessageLib lib(String type, String title) {
		WzMessageLib l = new WzMessageLib();
		l.setType(type);
		l.setTitle(title);
		l.setContent("c-" + title);
		l.setPicUrl("p-" + title);
		l.setDescription("d-" + title);
		return l;
	}

	@Test
	public void retrivesEachLibraryType() {
		assertEquals("c-a", ((TextMessage) MessageEngine.retriveMessage(Arrays.asList(lib("text", "a")))).getContent());
		assertEquals("p-a", ((ImageMessage) MessageEngine.retriveMessage(Arrays.asList(lib("image", "a")))).getPicUrl());
		// voice and music rows come back as message types 5 and 4.
		assertEquals(5, MessageEngine.retriveMessage(Arrays.asList(lib("voice", "a"))).getType());
		assertEquals(4, MessageEngine.retriveMessage(Arrays.asList(lib("music", "a"))).getType());
		// Type matching is exact and case-sensitive: "vedio", "Text" and an empty list all give
		// null.
		assertNull(MessageEngine.retriveMessage(Arrays.asList(lib("vedio", "a"))));
		assertNull(MessageEngine.retriveMessage(Arrays.asList(lib("Text", "a"))));
		assertNull(MessageEngine.retriveMessage(new ArrayList<WzMessageLib>()));
		// A list that starts with a news row becomes one image-text message with an item per row;
		// the text row becomes the second item with its title and description.
		ImageTextMessage news = (ImageTextMessage) MessageEngine.retriveMessage(Arrays.asList(lib("news", "a"), lib("text", "b")));
		assertEquals(2, news.getItems().size());
		assertEquals("b", news.getItems().get(1).getTitle());
		assertEquals("d-b", news.getItems().get(1).getDescription());
	}

	@Test
	public void rootMenuNumbersChildrenInOrder() {
		AssembleNode root = new AssembleNode();
		for (String t : new String[] { "话费查询", "营业厅" }) {
			AssembleNode c = new AssembleNode();
			c.setTitle(t);
			// The ids come from the title lengths (4, then 3), yet the menu numbers the children 1
			// and 2 in insertion order, not by id.
			c.setId((long) t.length());
			root.addChild(c);
		}
		assertEquals("请输入序号选择：\n【1】话费查询\n【2】营业厅\n",
				((TextMessage) MessageEngine.generateResponseMessage(root)).getContent());
		// A welcome message is put before the prompt and followed by a newline.
		root.setWelcomeMessage("欢迎");
		assertTrue(((TextMessage) MessageEngine.generateResponseMessage(root)).getContent().startsWith("欢迎\n请输入"));
	}

	@Test
	public void keywordMatchesByTokensClickKeyAndViewUrl() {
		AssembleNode node = new AssembleNode();
		// Two space-separated keywords: 营业厅, 查询 and 天气预报 match as text, but 天气 does not.
		node.setAssembleKeyword("营业厅查询 天气预报");
		node.setUrl("http://a.b/v");
		TextMessage t = new TextMessage();
		for (String hit : new String[] { "营业厅", "查询", "天气预报" }) {
			t.setContent(hit);
			assertTrue(hit, node.isCurrentKeyword(t));
		}
		t.setContent("天气");
		assertFalse(node.isCurrentKeyword(t));

		EventMessage e = new EventMessage();
		e.setEvent("CLICK");
		e.setEventKey("营业厅查询 天气预报");
		// A CLICK event matches when its key equals the node's whole keyword string; another key
		// does not.
		assertTrue(node.isCurrentKeyword(e));
		e.setEventKey("other");
		assertFalse(node.isCurrentKeyword(e));
		e.setEvent("VIEW");
		e.setEventKey("http://a.b/v");
		// A VIEW event matches on the node's url.
		assertTrue(node.isCurrentKeyword(e));
		e.setEvent("subscribe");
		// A subscribe event does not match, even though its key is still the node's url.
		assertFalse(node.isCurrentKeyword(e));
	}
}
