package com.sxit.entity.weixin;

import java.io.Serializable;

/**
 * 插件参数
 */
public class Param implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
