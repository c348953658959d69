/*
 * Appends query parameters to URLs, either to one given URL or to every http/https link found in
 * free text.
 */
package cn.com.torbelor.weixin.system;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUtil {

	/**
	 * A link ends at whitespace, a quote or an angle bracket.
	 */
	private static final Pattern LINK = Pattern.compile("https?://[^\\s\"'<>]+", Pattern.CASE_INSENSITIVE);

	/**
	 * 在链接后追加参数，已有查询串时用 &amp;，否则用 ?
	 */
	public static String appendParam(String url, Map<String, String> params) {
		if (url == null || params == null) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Checks for '?' again on each round, so url "a" with params x=1 and y=2 gives
			// "a?x=1&y=2". Keys and values are not encoded, and their order follows the map's
			// iteration.
			sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	/**
	 * 给文本中每个 http/https 链接追加参数，其余文字不变
	 */
	public static String findAndLinkAppend(String text, Map<String, String> params) {
		if (text == null) {
			return null;
		}
		Matcher m = LINK.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// quoteReplacement stops any $ or \ in the new link from being read as a group
			// reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(appendParam(m.group(), params)));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
