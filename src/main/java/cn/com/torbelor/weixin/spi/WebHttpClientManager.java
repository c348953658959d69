/*
 * Holds one pooled Apache HttpClient for the whole process. It executes requests and turns
 * response bodies into UTF-8 strings. Callers get the eagerly built singleton, pass a request to
 * service and read the reply with getContent. They then hand the same request to
 * releaseConnection, usually in a finally block, so its pooled connection is freed. The
 * two-argument overloads do the same on a client the caller supplies. A JVM shutdown hook closes
 * the pool of whichever client the field holds at exit, including one installed through
 * setHttpClient.
 */
package cn.com.torbelor.weixin.spi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * HttpClient的管理器，按照目标主机和端口分别管理连接池，并支持HTTPS连接，HTTP GZIP压缩。
 */
public final class WebHttpClientManager {

	/**
	 * Shared by every caller of the singleton; after setHttpClient replaces it, service and
	 * shutdownConnection use the new client.
	 */
	private DefaultHttpClient httpClient;

	private static WebHttpClientManager connectionMgr = new WebHttpClientManager();

	private WebHttpClientManager() {

		SchemeRegistry supportedSchemes = SchemeRegistryFactory.createDefault();
		supportedSchemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			// 使用JVM默认的证书信任库
			ctx.init(null, null, null);
			// Passing nulls to init makes the context use the JVM's default key managers, trust
			// managers and random source. If any step here fails, the exception is only printed,
			// and the https entry already put in the registry by createDefault stays in place.
			SSLSocketFactory sf = new SSLSocketFactory(ctx,
					SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			supportedSchemes.register(new Scheme("https", 443, sf));
		} catch (Exception e) {
			e.printStackTrace();
		}
		PoolingClientConnectionManager cm = new PoolingClientConnectionManager(supportedSchemes);
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter("http.socket.reuseaddr", Boolean.TRUE);
		httpParams.setParameter("http.tcp.nodelay", Boolean.TRUE);
		httpParams.setParameter("http.connection.timeout", 10000);
		httpParams.setParameter("http.socket.timeout", 10000);
		httpParams.setParameter("http.socket.keepalive", Boolean.TRUE);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUseExpectContinue(httpParams, false);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
		// Allows up to 500 leased connections per host and port and 2000 overall. A request made
		// when its route is full waits for another request to release a connection.
		cm.setDefaultMaxPerRoute(500);
		cm.setMaxTotal(2000);

		HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.IGNORE_COOKIES);
		
		httpClient = new DefaultHttpClient(cm, httpParams);

		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				shutdownConnection();
			}
		});

	}

	public static WebHttpClientManager getConnectionManager() {
		return connectionMgr;
	}

	public DefaultHttpClient getHttpClient() {
		return httpClient;
	}

	public void setHttpClient(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * Rejects a null request at once. The caller owns the returned response and must consume it or
	 * call releaseConnection, or its connection stays leased from the pool.
	 */
	public HttpResponse service(HttpRequestBase request) throws IOException {

		if (null == request) {
			throw new IllegalArgumentException("The request is null.");
		}
		return httpClient.execute(request);
	}
	
	public HttpResponse service(HttpClient defaultHttpClient, HttpRequestBase request) throws IOException {
		
		if (null == defaultHttpClient) {
			throw new IllegalArgumentException("The defaultHttpClient is null.");
		}
		if (null == request) {
			throw new IllegalArgumentException("The request is nulll.");
		}
		return defaultHttpClient.execute(request);
	}

	public String getContent(HttpResponse response) throws IOException {

		String content = "";
		// Any Content-Encoding header, whatever its value, sends the body through GZIPInputStream,
		// which throws IOException on data that is not gzip. A body without that header is decoded
		// as UTF-8 unless the entity declares another charset.
		if (response.getEntity().getContentEncoding() != null) {
			byte[] bytes = new byte[8192];
			GZIPInputStream gzin = new GZIPInputStream(response.getEntity().getContent());
			ByteArrayOutputStream byteout = new ByteArrayOutputStream();
			int i = 0;
			// Copies the inflated stream in 8192-byte chunks until read returns -1. It decodes all
			// bytes at once at the end, so a multi-byte UTF-8 character split across two chunks
			// still decodes correctly.
			while ((i = gzin.read(bytes)) != -1) {
				byteout.write(bytes, 0, i);
			}
			gzin.close();
			content = byteout.toString("UTF-8");
		} else {
			content = EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		return content;
	}

	public void releaseConnection(HttpRequestBase request) {

		// Null is ignored, so finally blocks can call this even when building the request failed.
		// abort cancels any exchange still in progress before releaseConnection frees the
		// connection.
		if (request != null) {
			request.abort();
			request.releaseConnection();
		}
	}

	public void shutdownConnection() {

		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Passing the shared client here shuts down its pool, and the singleton cannot serve requests
	 * until setHttpClient installs another client.
	 */
	public void shutdownConnection(HttpClient defaultHttpClient) {
		
		if (defaultHttpClient != null) {
			defaultHttpClient.getConnectionManager().shutdown();
		}
	}
}
