/*
 * HTTP helpers. One builds an encoded absolute URL from the current request. The other sends a GET
 * through WebHttpClientManager and either saves an image to disk or parses the body as JSON.
 */
package cn.com.torbelor.weixin.util;

import cn.com.torbelor.weixin.spi.WebHttpClientManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class WebUtil {

	/**
	 * 请求所在主机上 uri 的完整地址，URL 编码
	 */
	public static String fullUrlEncoding(HttpServletRequest request, String uri) {
		// The port is always included, so default ports such as 80 appear in the result.
		String url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + uri;
		try {
			return URLEncoder.encode(url, "UTF-8");
		} catch (IOException e) {
			return url;
		}
	}

	/**
	 * GET 请求：图片写入 saveFile 并返回空 JSON，文本按 JSON 解析返回
	 */
	public static JSONObject getResponseReslut(WebHttpClientManager clientMgr, String url, File saveFile)
			throws IOException {
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = clientMgr.service(get);
			Header type = response.getFirstHeader("Content-Type");
			// A Content-Type that starts with "image" is written to saveFile, and an empty JSON
			// object is returned, so the caller gets {} instead of the picture. Any other type is
			// parsed as JSON.
			if (type != null && type.getValue().startsWith("image")) {
				OutputStream out = new FileOutputStream(saveFile);
				try {
					response.getEntity().writeTo(out);
				} finally {
					out.close();
				}
				return new JSONObject();
			}
			return JSONObject.fromObject(clientMgr.getContent(response));
		} finally {
			// Runs on every path, including exceptions, so the connection always goes back to the
			// manager.
			clientMgr.releaseConnection(get);
		}
	}
}
