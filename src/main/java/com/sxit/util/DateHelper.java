/*
 * Formats the current time by a pattern, building a new SimpleDateFormat on each call.
 */
package com.sxit.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

	/**
	 * 按 pattern 格式化的当前时间
	 */
	public static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
