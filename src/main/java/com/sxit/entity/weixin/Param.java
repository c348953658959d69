/*
 * Serializable parameter type returned by BusinessPlugin.getAvailableParams; it declares no
 * fields.
 */
package com.sxit.entity.weixin;

import java.io.Serializable;

/**
 * 插件参数
 */
public class Param implements Serializable {

	private static final long serialVersionUID = 1L;
}
