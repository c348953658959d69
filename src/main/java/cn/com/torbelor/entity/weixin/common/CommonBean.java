/*
 * Base entity for accounts, users and messages: an id that stays -1 until setId is called, plus a
 * name-to-text map of extra attributes.
 */
package cn.com.torbelor.entity.weixin.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 通用实体：id（新建为 -1）及按名称存放的文本属性
 */
public class CommonBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id = -1L;
	private Map<String, String> attributes = new HashMap<String, String>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * 保存值的文本，null 保存为 null
	 */
	public void setAttribute(String name, Object value) {
		// Stores the value's toString(), so setAttribute("n", 5) reads back as "5"; a second call
		// with the same name overwrites the first.
		attributes.put(name, value == null ? null : value.toString());
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}
}
