/*
 * Static helpers that call a remote JSON web API, WeChat according to the class comment, to get
 * access tokens, send text, image, template and mass messages, upload and download media, manage
 * the custom menu and read follower data. Most public methods call a matching do* worker and run
 * it through the same retry loop. Each worker gets a token from getToken, which reads the shared
 * Cache and refills it through requestCertification and getAccessToken. The worker then fills a
 * URL pattern from SystemConfig, sends the request through the shared WebHttpClientManager, copies
 * errcode and errmsg into a bean and releases the connection in a finally block. Group calls are
 * passed through to GroupApi.
 */
package cn.com.torbelor.weixin.spi;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.common.WeixinUser;
import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.entity.weixin.spi.Bean;
import cn.com.torbelor.entity.weixin.spi.MediaInfoBean;
import cn.com.torbelor.entity.weixin.spi.MediaUploadBean;
import cn.com.torbelor.entity.weixin.spi.MessageSendAllBean;
import cn.com.torbelor.entity.weixin.spi.UploadNewsBean;
import cn.com.torbelor.entity.weixin.spi.UserGroupBean;
import cn.com.torbelor.entity.weixin.spi.UserGroupListBean;
import cn.com.torbelor.entity.weixin.spi.UserListBean;
import cn.com.torbelor.entity.weixin.spi.WXUserinfoBean;
import cn.com.torbelor.weixin.cache.Cache;
import cn.com.torbelor.weixin.message.JSONStrategy;
import cn.com.torbelor.weixin.message.ProfileStrategy;
import cn.com.torbelor.weixin.spi.impl.GroupApi;
import cn.com.torbelor.weixin.system.SystemConfig;

import com.sxit.SXITSleeper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.activation.MimetypesFileTypeMap;

import net.sf.json.JSONObject;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.log4j.Logger;

/**
 * 本类为微信接口的封装API.其它业务系统可直接调用这些接口与微信接口通信.
 */
public abstract class WeixinApi implements WeixinError {

	protected static Logger log = Logger.getLogger(WeixinApi.class);

	/**
	 * Shared by every worker except doSendMessage(String), which looks the manager up again on
	 * each call.
	 */
	protected static WebHttpClientManager clientMgr = WebHttpClientManager.getConnectionManager();
	/**
	 * Turns a SystemMessage into the JSON text that doSendMessage(String) posts.
	 */
	protected static ProfileStrategy profileStrategy = new JSONStrategy();
	/**
	 * Supplies a URL pattern for each key constant below.
	 */
	protected static SystemConfig sysConfig = SystemConfig.getInstance();
	/**
	 * Every asyncSendMessage call shares these 20 threads, and tasks wait in the executor's queue
	 * while all of them are busy.
	 */
	protected static ExecutorService threadPool = Executors.newFixedThreadPool(20);

	/**
	 * These constants are configuration keys, not URLs. sysConfig maps each one to a pattern whose
	 * {0} and {1} slots MessageFormat fills, usually with the token first. The upload-media and
	 * add-material patterns are used unformatted, because the token goes into a form part instead.
	 */
	public static final String API_URL_GET_ACCESS_TOKEN = "weixin_api_get_access_token";
	public static final String API_URL_CREATE_CUSTOMER_MENU = "weixin_api_create_customer_menu";
	public static final String API_URL_DELETE_CUSTOMER_MENU = "weixin_api_delete_customer_menu";
	public static final String API_URL_UPLOAD_MEDIA = "weixin_api_upload_media";
	public static final String API_URL_GET_USER_INFO = "weixin_api_get_userinfo";
	public static final String API_URL_DOWNLOAD_MEDIA = "weixin_api_download_media";
	public static final String API_URL_GET_USER_INFO_LIST = "weixin_api_get_userinfo_list";
	public static final String API_URL_SEND_MESSAGE = "weixin_api_send_message";
	public static final String API_URL_SEND_TEMPLATE_MESSAGE = "weixin_api_send_template_message";
	public static final String API_URL_CREATE_GROUP = "weixin_api_create_group";
	public static final String API_URL_QUERY_ALL_GROUP = "weixin_api_query_group";
	public static final String API_URL_QUERY_USER_GROUP = "weixin_api_query_user_group";
	public static final String API_URL_MODIFY_GROUP = "weixin_api_modify_group";
	public static final String API_URL_MOVE_USER_GROUP = "weixin_api_move_user_group";

	/**
	 * Keys for mass sending and permanent material. doAddNews looks up its key as a string literal
	 * rather than through a constant.
	 */
	public static final String WEIXIN_API_UPLOAD_NEWS = "weixin_api_upload_news";
	public static final String WEIXIN_API_SEND_MESSAGE_ALL_BY_GROUP = "weixin_api_send_message_all_by_group";
	public static final String WEIXIN_API_SEND_MESSAGE_BY_OPENID = "weixin_api_send_message_by_openid";
	public static final String WEIXIN_API_DELETE_MESSAGE = "weixin_api_delete_message";
	public static final String WEIXIN_API_PREVIEW_MESSAGE = "weixin_api_preview_message";
	public static final String WEIXIN_API_GET_SEND_MESSAGE_STATUS = "weixin_api_get_send_message_status";
	public static final String WEIXIN_API_ADD_MATERIAL = "weixin_api_add_material";

	/**
	 * 微信权限验证凭证（验证凭证在有效期限内，不要重复获取）.
	 */
	protected static class Certification implements Serializable {

		/**
		 * requestCertification sets this again after the fetch, so the lifetime counts from when
		 * the response arrived.
		 */
		long requestTime = System.currentTimeMillis(); // 请求access_token时的时间
		/**
		 * Lifetime in seconds, because isExpire compares it with elapsed seconds. getAccessToken
		 * replaces it with expires_in on success and keeps this default on failure.
		 */
		long expireTime = 7200l;
		/**
		 * Stays empty unless a fetch succeeds, and getToken returns it unchanged.
		 */
		String accessToken = "";

		/**
		 * The token counts as expired two seconds early. With expireTime 7200, an elapsed 7198 s
		 * gives false and 7199 s gives true (7199 > 7198). The division truncates, so 7198.9 s
		 * still counts as 7198.
		 */
		boolean isExpire() {
			long elapsed = (System.currentTimeMillis() - this.requestTime) / 1000;
			long expire = this.expireTime - 2;
			return elapsed > expire;
		}
	}

	/**
	 * 获取访问微信接口凭证的access token. Cache的key.
	 * 
	 * @param account
	 * @return
	 */
	protected static String formatKey(EnterpriseAccount account) {
		// A null account maps to an empty key.
		if (account == null)
			return "";
		return "weixin_account_" + account.getAccount();
	}

	/**
	 * 从缓存中获取访问微信接口的access token，过期后重新申请
	 * 
	 * @param account
	 * @return
	 */
	public static String getToken(EnterpriseAccount account) {
		// Reads the cached Certification and fetches one if it is missing. It fetches again if the
		// cached one has expired, and re-reads the cache after each fetch, so the token always
		// comes from what Cache holds at that moment. Callers never check for an empty result:
		// they send it anyway, and the remote error code then drives their retry loops.
		String key = formatKey(account);
		Object obj = Cache.getInstance().get(key);
		if (!(obj instanceof Certification)) {
			requestCertification(account);
			obj = Cache.getInstance().get(key);
		}
		if (!(obj instanceof Certification))
			return "";
		// The expiry check also applies to a freshly fetched certification, so a lifetime of 2 s
		// or less triggers a second fetch straight away.
		if (((Certification) obj).isExpire()) {
			requestCertification(account);
			obj = Cache.getInstance().get(key);
		}
		if (!(obj instanceof Certification))
			return "";
		return ((Certification) obj).accessToken;
	}

	/**
	 * 向微信接口申请access token，并将access token添加缓存（注意缓存过期机制）
	 */
	public static void requestCertification(EnterpriseAccount account) {
		// Any exception, including one from a null account, is printed and swallowed, and the
		// cache is left unchanged.
		try {
			Certification ac = getAccessToken(account.getAppId(), account.getAppSecret());
			if (ac != null) {
				ac.requestTime = System.currentTimeMillis();
			}
			// A failed fetch is cached too, with an empty token and the default 7200 lifetime.
			// getToken then returns "" until that entry expires or a retry loop calls this method
			// again. The lifetime is passed multiplied by 1000.
			Cache.getInstance().set(formatKey(account), ac, ac.expireTime * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据appId和appSecret从微信接口申请access token
	 */
	protected static Certification getAccessToken(String appId, String appSecret) {
		// 根据应用id和应用密钥拼装成访问微信后台获取access_token的url
		String url = MessageFormat.format(sysConfig.getString(API_URL_GET_ACCESS_TOKEN), appId, appSecret);
		log.info("requet access token: " + appId);

		// The fetch builds its URL from the app id and secret, not from a token, so it needs no
		// cached state.
		HttpGet method = null;
		Certification token = new Certification();
		try {
			method = new HttpGet(url);

			// HttpClient执行提交请求，并返回从微信接口获取到的结果
			HttpResponse response = clientMgr.service(method);
			String str = clientMgr.getContent(response);
			JSONObject json = JSONObject.fromObject(str);
			// A missing errcode or an errcode of 0 counts as success. Any other value returns the
			// token with its access token still empty.
			if (null != json.get("errcode") && 0 != json.getInt("errcode")) {
				log.error("request access token error: " + str);
				return token;
			}

			// 将获得的access token放置到token对象中
			token.accessToken = json.getString("access_token");
			// expires_in replaces the default lifetime that isExpire uses.
			token.expireTime = json.getLong("expires_in");
			log.info(appId + ": access token obtained");
			return token;
		} catch (Exception e) {
			// Network, parse and missing-field errors are printed, and the token is returned with
			// whatever fields were set before the failure.
			e.printStackTrace();
		} finally {
			// Runs on every path. method is still null if the HttpGet constructor threw.
			clientMgr.releaseConnection(method);
		}

		return token;
	}

	/**
	 * 发送模板消息
	 * 
	 * @param account
	 * @return
	 */
	public static Bean sendTemplateMessage(EnterpriseAccount account, String open_id, String template_id, String data) {

		// There is no retry loop here. On success the caller gets a fresh Bean with no fields set
		// by this method.
		Bean bean = new Bean();
		// 获取accessTokens
		String token = getToken(account);

		JSONObject jsonStr = new JSONObject();
		jsonStr.put("touser", open_id);
		jsonStr.put("template_id", template_id);
		// data is parsed before the try block, so malformed JSON throws to the caller instead of
		// being caught below.
		JSONObject jsb = JSONObject.fromObject(data);
		jsonStr.put("data", jsb);
		String url = MessageFormat.format(sysConfig.getString(API_URL_SEND_TEMPLATE_MESSAGE), token);

		HttpPost method = null;
		try {
			method = new HttpPost(url);

			method.setEntity(new StringEntity(jsonStr.toString(), "UTF-8"));

			HttpResponse response = clientMgr.service(method);
			String str = clientMgr.getContent(response);
			JSONObject json = JSONObject.fromObject(str);
			if (null != json.get("errcode") && 0 != json.getInt("errcode")) {
				bean.setErrcode(json.getInt("errcode"));
				bean.setErrmsg(json.getString("errmsg"));
				return bean;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return bean;
		} finally {
			clientMgr.releaseConnection(method);
		}

		return bean;
	}

	/**
	 * 异步发送文本消息.
	 * 
	 * @param account
	 * @param message
	 */
	public static void asyncSendMessage(final EnterpriseAccount account, final SystemMessage message) {
		// Returns at once. The Bean from syncSendMessage is discarded, so failures show only in
		// the logs.
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				WeixinApi.syncSendMessage(account, message);
			}
		});
	}

	/**
	 * 同步发送文本消息.
	 * 
	 * @param account
	 * @param message
	 * @return
	 */
	public static Bean syncSendMessage(EnterpriseAccount account, SystemMessage message) {

		// One first attempt plus up to four retries, five calls at most. Any nonzero errcode,
		// including -1 for a non-200 reply, causes a retry.
		Bean bean = doSendMessage(account, message);

		if (bean.getErrcode() == 0) {
			return bean;
		}

		// 重试操作
		for (int i = 0; i < 4; i++) {

			// The token is refreshed only on the third and fourth retries (i = 2 and 3). Example:
			// with a persistent token error, calls 1–3 use the cached token, and calls 4 and 5
			// each follow a forced requestCertification.
			if (i >= 2) {
				switch (bean.getErrcode()) {
				case ACCESS_TOKEN_ERROR:
				case ACCESS_TOKEN_TIMEOUT:
					requestCertification(account);
					break;
				}
			}

			// Pauses before every retry, including the first.
			SXITSleeper.sleep(200);
			bean = doSendMessage(account, message);
			if (bean.getErrcode() == 0)
				break;
		}

		return bean;
	}

	/**
	 * 发送文本消息.
	 * 
	 * @param account
	 * @param message
	 * @return
	 */
	protected static Bean doSendMessage(EnterpriseAccount account, SystemMessage message) {
		// 消息格式化：文本消息格式化为JSON格式
		String value = profileStrategy.convertToMessageString(message);
		// Prints the converted message to standard output as well as sending it.
		System.out.println("消息              ："+value);
		return doSendMessage(account, value);
	}

	/**
	 * 发送文本消息
	 * 
	 * @param account
	 *            接收企业账号
	 * @param messageJson
	 *            发送的文本消息的json
	 * @return Bean.errcode = 0 成功，其他失败
	 */
	protected static Bean doSendMessage(EnterpriseAccount account, String messageJson) {

		// Unlike the other workers, this one executes through getHttpClient() and checks the HTTP
		// status before parsing the body.
		String access_token = getToken(account);
		String requestUrl = MessageFormat.format(sysConfig.getString(API_URL_SEND_MESSAGE), access_token);
		WebHttpClientManager clientManager = WebHttpClientManager.getConnectionManager();
		log.info("access_token:" + access_token);
		log.info("requestUrl:" + requestUrl);
		HttpPost httpPost = null;

		// 把消息文本的json用post方式发送
		Bean bean = new Bean();
		try {
			httpPost = new HttpPost(requestUrl);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setEntity(new StringEntity(messageJson, "UTF-8"));
			HttpResponse response = clientManager.getHttpClient().execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			String str = clientManager.getContent(response);
			log.info(str);
			// A 200 reply must contain both errcode and errmsg, because getInt and getString throw
			// when a key is missing. That exception is caught below.
			if (statusCode == 200) {
				JSONObject json = JSONObject.fromObject(str);
				bean.setErrcode(json.getInt("errcode"));
				bean.setErrmsg(json.getString("errmsg"));
			} else {
				// Any non-200 status becomes -1, which callers retry like any other error.
				bean.setErrcode(-1);
				bean.setErrmsg("系统错误");
			}
		} catch (Exception e) {
			// The bean is returned without its error fields being set on this path.
			log.error(e);
			return bean;
		} finally {
			clientManager.releaseConnection(httpPost);
		}
		return bean;

	}

	/**
	 * 向微信服务器上传多媒体(image, voice, video, thumb)文件
	 * 
	 * @param account
	 *            发送账号
	 * @param mediaType
	 *            媒体类型(image, voice, video, thumb)
	 * @param file
	 *            媒体文件
	 * @return Bean.errcode = 0上传成功，其他失败
	 */
	public static MediaUploadBean uploadMedia(EnterpriseAccount account, String mediaType, File file) {
		// 定义一个消息上传Bean
		MediaUploadBean uploadBean = new MediaUploadBean();
		// 如果文件为空或文件不存在直接异常
		if (file == null || file.exists() == false) {
			// Checked before the token is fetched, so a missing file causes no network call.
			uploadBean.setErrcode(EMPTY_MEDIA_FILE);
			uploadBean.setErrmsg("多媒体文件为空");
			return uploadBean;
		}
		// 获取accessTokens
		String token = getToken(account);
		// 拼装上传请求url
		String url;
		// Used without formatting: the token travels as the access_token form part, not in the
		// URL.
		url = sysConfig.getString(API_URL_UPLOAD_MEDIA);
		HttpPost method = null;
		try {
			method = new HttpPost(url);
			// 设置上传请求参数
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("access_token", new StringBody(token));
			entity.addPart("type", new StringBody(mediaType));
			// MimetypesFileTypeMap picks the content type from the file name.
			entity.addPart("media", new FileBody(file, file.getName(), new MimetypesFileTypeMap().getContentType(file),
					"UTF-8"));
			method.setEntity(entity);
			// 上传媒体文件类型为视频时，必须在description中添加title及description字段
			if ("video".equals(mediaType)) {
				JSONObject jsb = new JSONObject();
				jsb.put("title", file.getName());
				jsb.put("description", file.getName());
				entity.addPart(new FormBodyPart("description", new StringBody(jsb.toString())));
				method.setEntity(entity);
			}
			// HttpClient执行提交请求，并返回从微信接口获取到的结果
			HttpResponse response = clientMgr.service(method);
			String str = clientMgr.getContent(response);
			JSONObject json = JSONObject.fromObject(str);
			// 由于返回的为从微信接口返回的消息，基本可以直接返回给调用的微信平台端了,而无需再处理
			if (null != json.get("errcode") && 0 != json.getInt("errcode")) {
				uploadBean.setErrcode(json.getInt("errcode"));
				uploadBean.setErrmsg(json.getString("errmsg"));
				return uploadBean;
			}
			// On success, type, media_id and created_at are all read. Missing keys throw
			// JSONException, which the IOException handler below does not catch.
			uploadBean.setErrcode(0);
			uploadBean.setType(json.getString("type"));
			uploadBean.setMediaId(json.getString("media_id"));
			uploadBean.setCreatedAt(json.getLong("created_at"));
			return uploadBean;
		} catch (IOException e) {
			e.printStackTrace();
			uploadBean.setErrcode(-100);
			uploadBean.setErrmsg("系统错误");
			return uploadBean;
		} finally {
			clientMgr.releaseConnection(method);
		}
	}

	/**
	 * 向微信服务器上传多媒体(image, voice, video, thumb)文件
	 * 
	 * @param account
	 *            发送账号
	 * @param mediaType
	 *            媒体类型(image, voice, video, thumb)
	 * @param fileName
	 *            媒体文件名
	 * @param fileInputStream
	 *            媒体文件输入流
	 * @return Bean.errcode = 0上传成功，其他失败
	 */
	public static MediaUploadBean uploadMedia(EnterpriseAccount account, String mediaType, String fileName,
			InputStream fileInputStream) {
		// 定义一个消息上传Bean
		MediaUploadBean uploadBean = new MediaUploadBean();
		// 如果文件输入流为空直接返回错误
		if (fileInputStream == null) {
			// A null stream is rejected before any token fetch or network call.
			uploadBean.setErrcode(EMPTY_MEDIA_FILE);
			uploadBean.setErrmsg("多媒体文件为空");
			return uploadBean;

		}

		// 获取accessTokens
		String token = getToken(account);
		// 拼装上传请求url
		String url;
		url = sysConfig.getString(API_URL_UPLOAD_MEDIA);
		HttpPost method = null;
		try {
			method = new HttpPost(url);
			// 设置上传请求参数
			MultipartEntity entity = new MultipartEntity();
			entity.addPart(new FormBodyPart("access_token", new StringBody(token)));
			entity.addPart(new FormBodyPart("type", new StringBody(mediaType)));
			// InputStreamBody gets only a name here, so the library's default content type
			// applies.
			entity.addPart(new FormBodyPart("media", new InputStreamBody(fileInputStream, fileName)));
			method.setEntity(entity);

			// 上传媒体文件类型为视频时，必须在description中添加title及description字段
			if ("video".equals(mediaType)) {
				JSONObject jsb = new JSONObject();
				jsb.put("title", fileName);
				jsb.put("description", fileName);
				entity.addPart(new FormBodyPart("description", new StringBody(jsb.toString())));
				method.setEntity(entity);
			}
			// HttpClient执行提交请求，并返回从微信接口获取到的结果
			HttpResponse response = clientMgr.service(method);
			String str = clientMgr.getContent(response);
			JSONObject json = JSONObject.fromObject(str);

			// 由于返回的为从微信接口返回的消息，基本可以直接返回给调用的微信平台端了,而无需再处理
			if (null != json.get("errcode") && 0 != json.getInt("errcode")) {
				uploadBean.setErrcode(json.getInt("errcode"));
				uploadBean.setErrmsg(json.getString("errmsg"));
				return uploadBean;
			}
			// Success handling matches the File overload: type, media_id and created_at are read.
			uploadBean.setErrcode(0);
			uploadBean.setType(json.getString("type"));
			uploadBean.setMediaId(json.getString("media_id"));
			uploadBean.setCreatedAt(json.getLong("created_at"));
			return uploadBean;
		} catch (IOException e) {
			e.printStackTrace();
			uploadBean.setErrcode(-100);
			uploadBean.setErrmsg("系统错误");
			return uploadBean;
		} finally {
			clientMgr.releaseConnection(method);
		}

	}

	/**
	 * 向微信服务器上传永久多媒体(image, voice, video, thumb)素材
	 * 
	 * @param account
	 *            发送账号
	 * @param mediaType
	 *            媒体类型(image, voice, video, thumb)
	 * @param file
	 *            媒体文件
	 * @return Bean.errcode = 0上传成功，其他失败
	 */
	public static MediaUploadBean uploadForeverMedia(EnterpriseAccount account, String mediaType, File file) {
		// 定义一个消息上传Bean
		MediaUploadBean uploadBean = new MediaUploadBean();
		// 如果文件为空或文件不存在直接异常
		if (file == null || file.exists() == false) {
			uploadBean.setErrcode(EMPTY_MEDIA_FILE);
			uploadBean.setErrmsg("多媒体文件为空");
			return uploadBean;
		}
		// 获取accessTokens
		String token = getToken(account);
		// 拼装上传请求url
		String url;
		// Uses the permanent-material key. The form layout is the same as uploadMedia, but on
		// success only media_id is recorded.
		url = sysConfig.getString(WEIXIN_API_ADD_MATERIAL);
		HttpPost method = null;
		try {
			method = new HttpPost(url);
			// 设置上传请求参数
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("access_token", new StringBody(token));
			entity.addPart("type", new StringBody(mediaType));
			entity.addPart("media", new FileBody(file, file.getName(), new MimetypesFileTypeMap().getContentType(file),
					"UTF-8"));
			method.setEntity(entity);
			// 上传媒体文件类型为视频时，必须在description中添加title及description字段
			if ("video".equals(mediaType)) {
				JSONObject jsb = new JSONObject();
				jsb.put("title", file.getName());
				jsb.put("description", file.getName());
				entity.addPart(new FormBodyPart("description", new StringBody(jsb.toString())));
				method.setEntity(entity);
			}
			// HttpClient执行提交请求，并返回从微信接口获取到的结果
			HttpResponse response = clientMgr.service(method);
			String str = clientMgr.getContent(response);
			JSONObject json = JSONObject.fromObject(str);
			// 由于返回的为从微信接口返回的消息，基本可以直接返回给调用的微信平台端了,而无需再处理
			if (null != json.get("errcode") && 0 != json.getInt("errcode")) {
				uploadBean.setErrcode(json.getInt("errcode"));
				uploadBean.setErrmsg(json.getString("errmsg"));
				return uploadBean;
			}
			uploadBean.setErrcode(0);
			uploadBean.setMediaId(json.getString("media_id"));
			return uploadBean;
		} catch (IOException e) {
			e.printStackTrace();
			uploadBean.setErrcode(-100);
			uploadBean.setErrmsg("系统错误");
			return uploadBean;
		} finally {
			clientMgr.releaseConnection(method);
		}
	}

	/**
	 * 发送图片消息.
	 * 
	 * @param account
	 * @param file
	 * @param weixinUser
	 * @return
	 */
	public static Bean sendImageMessage(EnterpriseAccount account, File file, WeixinUser weixinUser) {
		// A failed upload is returned as its MediaUploadBean, so the caller sees the upload's
		// errcode and no send is attempted.
		MediaUploadBean upload = uploadMedia(account, "image", file);
		if (upload.getErrcode() != 0) {
			return upload;
		}
		return sendImageMessage(account, upload.getMediaId(), weixinUser);
	}

	/**
	 * 发送图片消息.
	 * 
	 * @param account
	 * @param mediaId
	 * @param weixinUser
	 * @return
	 */
	public static Bean sendImageMessage(EnterpriseAccount account, String mediaId, WeixinUser weixinUser) {
		// The values are inserted verbatim without JSON escaping, so the open id and media id must
		// not contain double quotes or backslashes.
		String messageJson = String.format(
				"{\"touser\":\"%1$s\",\"msgtype\":\"%2$s\",\"image\":{\"media_id\":\"%3$s\"}}",
				weixinUser.getOpenId(), "image", mediaId);
		// The retry pattern is the same as in syncSendMessage, resending the same JSON text.
		Bean bean = doSendMessage(account, messageJson);

		if (bean.getErrcode() == 0) {
			return bean;
		}

		// 重试操作
		for (int i = 0; i < 4; i++) {
			if (i >= 2) {
				switch (bean.getErrcode()) {
				case ACCESS_TOKEN_ERROR:
				case ACCESS_TOKEN_TIMEOUT:
					requestCertification(account);
					break;
				}
			}

			SXITSleeper.sleep(200);
			bean = doSendMessage(account, messageJson);
			if (bean.getErrcode() == 0)
				break;
		}

		return bean;
	}

	/**
	 * 发送图文消息.
	 * 
	 * @param account
	 * @param message
	 * @return
	 */
	public static Bean sendNewsMessage(EnterpriseAccount account, SystemMessage message) {
		// The message JSON comes from profileStrategy, so this is the same path as
		// sendTextMessage.
		return syncSendMessage(account, message);
	}

	/**
	 * 发送文本消息.
	 * 
	 * @param account
	 * @param message
	 * @return
	 */
	public static Bean sendTextMessage(EnterpriseAccount account, SystemMessage message) {
		return syncSendMessage(account, message);
	}

	/**
	 * 获取关注企业号的用户列表.
	 * 
	 * @param account
	 * @param nextOpenId
	 * @return
	 */
	public static UserListBean getUserList(EnterpriseAccount account, String nextOpenId) {
		// The retry loop repeats the same page request with the same nextOpenId.
		UserListBean bean = doGetUserList(account, nextOpenId);

		if (bean.getErrcode() == 0) {
			return bean;
		}

		// 重试操作
		for (int i = 0; i < 4; i++) {

			if (i >= 2) {
				switch (bean.getErrcode()) {
				case ACCESS_TOKEN_ERROR:
				case ACCESS_TOKEN_TIMEOUT:
					requestCertification(account);
					break;
				}
			}

			SXITSleeper.sleep(200);
			bean = doGetUserList(account, nextOpenId);
			if (bean.getErrcode() == 0)
				break;
		}

		return bean;
	}

	/**
	 * 获取关注企业号的用户列表.
	 * 
	 * @param account
	 * @param nextOpenId
	 * @return
	 */
	protected static UserListBean doGetUserList(EnterpriseAccount account, String nextOpenId) {
		UserListBean userList = new UserListBean();
		// 获取accessToken
		String token = getToken(account);
		// 拼装获取关注用户列表url（这里因为关注用户列表接口的特殊性，分页成为必须，故这里使用next_openId来进行每页的封装）
		String url = MessageFormat.format(sysConfig.getString(API_URL_GET_USER_INFO_LIST), token, nextOpenId);
		log.info("get user list: " + url);

		HttpGet method = null;
		try {
			method = new HttpGet(url);

			// HttpClient执行提交请求，并返回从微信接口获取到的结果
			HttpResponse response = clientMgr.service(method);
			String str = clientMgr.getContent(response);
			JSONObject json = JSONObject.fromObject(str);
			// 由于返回的为从微信接口返回的消息，基本可以直接返回给调用的微信平台端了,而无需再处理
			if (json.has("errcode") && 0 != json.getInt("errcode")) {

				userList.setErrcode(json.getInt("errcode"));
				userList.setErrmsg(json.getString("errmsg"));
				log.error("get user list result error: " + str);
			} else {
				userList.setErrcode(0);
				userList.setTotal(json.getInt("total"));
				userList.setCount(json.getInt("count"));
				// data is kept as the raw JSON value, not as a typed list.
				userList.setData(json.get("data"));
				// The caller passes next_openid back in to get the next page.
				userList.setNextOpenid(json.getString("next_openid"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			userList.setErrcode(-100);
			userList.setErrmsg("系统错误");
			return userList;
		} finally {
			clientMgr.releaseConnection(method);
		}

		return userList;
	}

	/**
	 * 根据用户的openId请求用户基本信息.
	 * 
	 * @param account
	 * @param openId
	 * @return
	 */
	public static WXUserinfoBean getUserInfo(EnterpriseAccount account, String openId) {
		// The retry pattern matches the other public wrappers, repeating the lookup for the same
		// openId.
		WXUserinfoBean bean = doGetUserInfo(account, openId);

		if (bean.getErrcode() == 0) {
			return bean;
		}

		// 重试操作
		for (int i = 0; i < 4; i++) {

			if (i >= 2) {
				switch (bean.getErrcode()) {
				case ACCESS_TOKEN_ERROR:
				case ACCESS_TOKEN_TIMEOUT:
					requestCertification(account);
					break;
				}
			}

			SXITSleeper.sleep(200);
			bean = doGetUserInfo(account, openId);
			if (bean.getErrcode() == 0)
				break;
		}

		return bean;
	}

	/**
	 * 根据用户的openId请求用户基本信息.
	 * 
	 * @param account
	 * @param openId
	 * @return
	 */
	protected static WXUserinfoBean doGetUserInfo(EnterpriseAccount account, String openId) {
		// 获取accessToken
		String token = getToken(account);

		// 拼装获取用户信息url
		String url = MessageFormat.format(sysConfig.getString(API_URL_GET_USER_INFO), token, openId);

		HttpGet method = null;
		WXUserinfoBean weixinUserInfo = new WXUserinfoBean();
		try {
			method = new HttpGet(url);

			// HttpClient执行提交请求，并返回从微信接口获取到的结果
			HttpResponse response = clientMgr.service(method);
			String str = clientMgr.getContent(response);
			JSONObject json = JSONObject.fromObject(str);

			// On error, both the request URL and the raw reply are logged.
			if (null != json.get("errcode") && 0 != json.getInt("errcode")) {
				weixinUserInfo.setErrcode(json.getInt("errcode"));
				weixinUserInfo.setErrmsg(json.getString("errmsg"));
				log.info("get user info: " + url);
				log.info("get user info result error: " + str);
				return weixinUserInfo;
			}

			weixinUserInfo.setErrcode(0);
			weixinUserInfo.setSubscribe(json.getInt("subscribe"));
			// openid comes from the argument, not from the reply.
			weixinUserInfo.setOpenid(openId);

			// For an unsubscribed user (subscribe 0), the bean carries only errcode, subscribe and
			// openid.
			if (weixinUserInfo.getSubscribe() == 0) {
				return weixinUserInfo;
			}

			weixinUserInfo.setNickname(json.getString("nickname"));
			weixinUserInfo.setSex(json.getInt("sex"));
			weixinUserInfo.setCity(json.getString("city"));
			weixinUserInfo.setLanguage(json.getString("language"));
			weixinUserInfo.setProvince(json.getString("province"));
			weixinUserInfo.setCountry(json.getString("country"));
			// subscribe_time is stored as a string.
			weixinUserInfo.setSubscribeDate(json.getString("subscribe_time"));
			weixinUserInfo.setHeadimgurl(json.getString("headimgurl"));

			// unionid is optional and read only when present.
			if (json.has("unionid")) {
				weixinUserInfo.setUnionid(json.getString("unionid"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			weixinUserInfo.setErrcode(-100);
			weixinUserInfo.setErrmsg("系统错误");
			return weixinUserInfo;
		} finally {
			clientMgr.releaseConnection(method);
		}

		return weixinUserInfo;
	}

	/**
	 * 创建客户端自定义菜单.
	 * 
	 * @param account
	 * @param menuJson
	 * @return
	 */
	public static Bean createCustomerMenu(EnterpriseAccount account, String menuJson) {
		// Retries resend the same menuJson.
		Bean bean = doCreateCustomerMenu(account, menuJson);

		if (bean.getErrcode() == 0) {
			return bean;
		}

		// 重试操作
		for (int i = 0; i < 4; i++) {

			if (i >= 2) {
				switch (bean.getErrcode()) {
				case ACCESS_TOKEN_ERROR:
				case ACCESS_TOKEN_TIMEOUT:
					requestCertification(account);
					break;
				}
			}

			SXITSleeper.sleep(200);
			bean = doCreateCustomerMenu(account, menuJson);
			if (bean.getErrcode() == 0)
				break;
		}

		return bean;
	}

	/**
	 * 删除客户端自定义菜单.
	 * 
	 * @param account
	 * @return
	 */
	public static Bean deleteCustomerMenu(EnterpriseAccount account) {
		// The same retry pattern as createCustomerMenu, with nothing to resend except the token.
		Bean bean = doDeleteCustomerMenu(account);

		if (bean.getErrcode() == 0) {
			return bean;
		}

		// 重试操作
		for (int i = 0; i < 4; i++) {
			if (i >= 2) {
				switch (bean.getErrcode()) {
				case ACCESS_TOKEN_ERROR:
				case ACCESS_TOKEN_TIMEOUT:
					requestCertification(account);
					break;
				}
			}

			SXITSleeper.sleep(200);
			bean = doDeleteCustomerMenu(account);
			if (bean.getErrcode() == 0)
				break;
		}

		return bean;
	}

	/**
	 * 创建客户端自定义菜单.
	 * 
	 * @param account
	 * @param menuJson
	 * @return
	 */
	protected static Bean doCreateCustomerMenu(EnterpriseAccount account, String menuJson) {
		// 获取accessTokens
		String token = getToken(account);
		String url = MessageFormat.format(sysConfig.getString(API_URL_CREATE_CUSTOMER_MENU), token);

		HttpPost method = null;
		Bean bean = new Bean();
		try {
			method = new HttpPost(url);
			// 设置文本数据
			if (menuJson != null && menuJson.trim().length() > 0) {
				method.setEntity(new ByteArrayEntity(menuJson.getBytes("UTF-8")));
			}
			// HttpClient执行提交请求，并返回从微信接口获取到的结果
			HttpResponse response = clientMgr.service(method);

			String str = clientMgr.getContent(response);
			JSONObject json = JSONObject.fromObject(str);

			// 由于返回的为从微信接口返回的消息，基本可以直接返回给调用的微信平台端了,而无需再处理
			if (null != json.get("errcode") && 0 != json.getInt("errcode")) {
				bean.setErrcode(json.getInt("errcode"));
				bean.setErrmsg(json.getString("errmsg"));
				return bean;
			}
			// Success still copies errmsg, so the reply must contain it.
			bean.setErrcode(0);
			bean.setErrmsg(json.getString("errmsg"));
			return bean;
		} catch (IOException e) {
			e.printStackTrace();
			bean.setErrcode(-100);
			bean.setErrmsg("系统错误");
			return bean;
		} finally {
			clientMgr.releaseConnection(method);
		}
	}

	/**
	 * 删除客户端自定义菜单.
	 * 
	 * @param account
	 * @return
	 */
	protected static Bean doDeleteCustomerMenu(EnterpriseAccount account) {
		// 获取accessToken
		String token = getToken(account);
		// Deletion is a GET carrying only the token.
		String url = MessageFormat.format(sysConfig.getString(API_URL_DELETE_CUSTOMER_MENU), token);

		HttpGet method = null;
		Bean bean = new Bean();
		try {
			method = new HttpGet(url);
			HttpResponse response = clientMgr.service(method);
			// HttpClient执行提交请求，并返回从微信接口获取到的结果
			String str = clientMgr.getContent(response);
			JSONObject json = JSONObject.fromObject(str);

			// 由于返回的为从微信接口返回的消息，基本可以直接返回给调用的微信平台端了,而无需再处理
			if (null != json.get("errcode") && 0 != json.getInt("errcode")) {
				bean.setErrcode(json.getInt("errcode"));
				bean.setErrmsg(json.getString("errmsg"));
				return bean;
			}
			bean.setErrcode(0);
			bean.setErrmsg(json.getString("errmsg"));
			return bean;
		} catch (IOException e) {
			e.printStackTrace();
			bean.setErrcode(-100);
			bean.setErrmsg("系统错误");
			return bean;
		} finally {
			clientMgr.releaseConnection(method);
		}
	}

	/**
	 * 根据微信多媒体对象ID下载多媒体文件.
	 * 
	 * @param account
	 * @param mediaId
	 * @param out
	 * @return
	 */
	public static Bean getMedia(EnterpriseAccount account, String mediaId, OutputStream out) {
		// 定义一个多媒体信息Bean
		MediaInfoBean mediaInfo = new MediaInfoBean();
		// 如果输出流为空直接返回错误
		if (out == null) {
			// A null stream is rejected before any token fetch.
			mediaInfo.setErrcode(INVALID_PARAM);
			mediaInfo.setErrmsg("不合法的参数[out]");
			return mediaInfo;
		}

		// 获取accessTokens
		String token = getToken(account);
		// 拼装下载请求url
		String url = MessageFormat.format(sysConfig.getString(API_URL_DOWNLOAD_MEDIA), token, mediaId);
		HttpGet method = null;
		try {
			method = new HttpGet(url);
			// HttpClient执行提交请求，并返回从微信接口获取到的结果
			HttpResponse response = clientMgr.service(method);
			// A binary reply is told apart from an error reply by these headers, not by the status
			// code.
			Header[] disposition = response.getHeaders("Content-disposition");
			Header[] contentType = response.getHeaders("Content-Type");
			if (contentType != null && contentType.length > 0) {
				String value = contentType[0].getValue();
				// 由于返回的为从微信接口返回的消息，基本可以直接返回给调用的微信平台端了,而无需再处理
				if (value.indexOf("text") != -1) {
					JSONObject json = JSONObject.fromObject(clientMgr.getContent(response));
					mediaInfo.setErrcode(json.getInt("errcode"));
					mediaInfo.setErrmsg(json.getString("errmsg"));
					return mediaInfo;
				} else {
					// Without a Content-disposition header nothing is written and errcode is never
					// set. The same happens when there is no Content-Type header at all.
					if (disposition != null && disposition.length > 0) {
						String fileName = disposition[0].getValue();
						// Takes the part after the first "=" and strips the quotes. Example:
						// attachment; filename="a.jpg" becomes a.jpg.
						fileName = fileName.split("=")[1].replaceAll("\"", "");
						mediaInfo.setErrcode(0);
						mediaInfo.setFileName(fileName);
						// The body is copied in 4096-byte chunks with a flush after each one. out
						// is not closed here.
						byte[] buffer = new byte[4096];
						int len = -1;
						InputStream is = response.getEntity().getContent();
						while ((len = is.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							out.flush();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a malformed disposition header, becomes -100.
			e.printStackTrace();
			mediaInfo.setErrcode(-100);
			mediaInfo.setErrmsg("系统错误");
			return mediaInfo;
		} finally {
			clientMgr.releaseConnection(method);
		}
		return mediaInfo;
	}

	/**
	 * 创建分组（可使用WeixinGroup构建groupJson，简单粗暴点，直接用json）.
	 * 
	 * @param account
	 * @param groupJson
	 * @return
	 */
	public static UserGroupBean createUserGroup(EnterpriseAccount account, String groupJson) {
		// The group methods are plain delegations to GroupApi, with no retry loop at this level.
		return GroupApi.createUserGroup(account, groupJson);
	}

	/**
	 * 查询所有分组.
	 * 
	 * @param account
	 * @return
	 */
	public static UserGroupListBean queryAllUserGroup(EnterpriseAccount account) {
		return GroupApi.queryAllUserGroup(account);
	}

	/**
	 * 查询用户所在的分组.
	 * 
	 * @param account
	 * @return
	 */
	public static UserGroupBean queryUserGroup(EnterpriseAccount account, String openId) {
		return GroupApi.queryUserGroup(account, openId);
	}

	/**
	 * 修改分组名.
	 * 
	 * @param account
	 * @return
	 */
	public static Bean modifyUserGroup(EnterpriseAccount account, int groupId, String name) {
		return GroupApi.modifyUserGroup(account, groupId, name);
	}

	/**
	 * 移动用户分组.
	 * 
	 * @param account
	 * @return
	 */
	public static Bean moveUserGroup(EnterpriseAccount account, String openId, int toGroupId) {
		return GroupApi.moveUserGroup(account, openId, toGroupId);
	}

	/**
	 * 上传图文消息素材，返回该素材的media id.
	 * 
	 * @param account
	 * @return
	 */
	public static UploadNewsBean uploadNews(EnterpriseAccount account, String newsJson) {

		// The retry pattern matches the other wrappers and resends newsJson unchanged.
		UploadNewsBean bean = doUploadNews(account, newsJson);

		if (bean.getErrcode() == 0) {
			return bean;
		}

		// 重试操作
		for (int i = 0; i < 4; i++) {

			if (i >= 2) {
				switch (bean.getErrcode()) {
				case ACCESS_TOKEN_ERROR:
				case ACCESS_TOKEN_TIMEOUT:
					requestCertification(account);
					break;
				}
			}

			SXITSleeper.sleep(200);
			bean = doUploadNews(account, newsJson);
			if (bean.getErrcode() == 0)
				break;
		}
		return bean;
	}

	/**
	 * 上传图文消息素材，返回该素材的media id.
	 * 
	 * @param account
	 * @return
	 */
	protected static UploadNewsBean doUploadNews(EnterpriseAccount account, String newsJson) {
		// 获取accessTokens
		String token = getToken(account);
		// 拼装url
		String url = MessageFormat.format(sysConfig.getString(WEIXIN_API_UPLOAD_NEWS), token);
		HttpPost post = null;
		UploadNewsBean uploadBean = new UploadNewsBean();
		try {
			post = new HttpPost(url);
			if (newsJson != null && newsJson.trim().length() > 0) { // 设置文本数据
				post.setEntity(new ByteArrayEntity(newsJson.getBytes("UTF-8")));
			}
			HttpResponse response = clientMgr.service(post);
			String str = clientMgr.getContent(response);
			JSONObject json = JSONObject.fromObject(str);
			// Success is decided by errcode being absent, unlike the other workers. Example:
			// {"errcode":0,"errmsg":"ok"} takes the else branch and yields errcode 0 with no
			// media_id.
			if (!json.containsKey("errcode")) {
				uploadBean.setErrcode(0);
				uploadBean.setType(json.getString("type"));
				uploadBean.setMediaId(json.getString("media_id"));
				// created_at is stored as a string here, while uploadMedia stores it as a long.
				uploadBean.setCreatedAt(json.getString("created_at"));
			} else {
				uploadBean.setErrcode(json.getInt("errcode"));
				uploadBean.setErrmsg(json.getString("errmsg"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			uploadBean.setErrcode(-100);
			uploadBean.setErrmsg("系统错误");
			return uploadBean;
		} finally {
			clientMgr.releaseConnection(post);
		}
		return uploadBean;
	}

	/**
	 * 根据标签进行群发消息.
	 * 
	 * @param account
	 * @return
	 */
	public static MessageSendAllBean messageSendAll(EnterpriseAccount account, String messageJson) {

		// The retry pattern matches the other wrappers and resends messageJson unchanged.
		MessageSendAllBean bean = doMessageSendAll(account, messageJson);

		if (bean.getErrcode() == 0) {
			return bean;
		}

		// 重试操作
		for (int i = 0; i < 4; i++) {

			if (i >= 2) {
				switch (bean.getErrcode()) {
				case ACCESS_TOKEN_ERROR:
				case ACCESS_TOKEN_TIMEOUT:
					requestCertification(account);
					break;
				}
			}

			SXITSleeper.sleep(200);
			bean = doMessageSendAll(account, messageJson);
			if (bean.getErrcode() == 0)
				break;
		}
		return bean;
	}

	/**
	 * 根据标签进行群发消息.
	 * 
	 * @param account
	 * @return
	 */
	protected static MessageSendAllBean doMessageSendAll(EnterpriseAccount account, String messageJson) {
		// 获取accessTokens
		String token = getToken(account);
		// 拼装url
		String url = MessageFormat.format(sysConfig.getString(WEIXIN_API_SEND_MESSAGE_ALL_BY_GROUP), token);
		HttpPost post = null;
		MessageSendAllBean bean = new MessageSendAllBean();
		try {
			post = new HttpPost(url);
			// A null or blank body sends an empty POST.
			if (messageJson != null && messageJson.trim().length() > 0) { // 设置文本数据
				post.setEntity(new ByteArrayEntity(messageJson.getBytes("UTF-8")));
			}
			HttpResponse response = clientMgr.service(post);
			String str = clientMgr.getContent(response);
			JSONObject json = JSONObject.fromObject(str);
			if (null != json.get("errcode") && 0 != json.getInt("errcode")) {
				bean.setErrcode(json.getInt("errcode"));
				bean.setErrmsg(json.getString("errmsg"));
				return bean;
			}
			bean.setErrcode(0);
			bean.setErrmsg(json.getString("errmsg"));
			// optString gives an empty string when msg_id is absent.
			bean.setMsgId(json.optString("msg_id"));
			return bean;
		} catch (IOException e) {
			e.printStackTrace();
			bean.setErrcode(-100);
			bean.setErrmsg("系统错误");
			return bean;
		} finally {
			clientMgr.releaseConnection(post);
		}
	}

	/**
	 * 根据openid进行群发消息.
	 * 
	 * @param account
	 * @return
	 */
	public static MessageSendAllBean messageSendByOpenId(EnterpriseAccount account, String messageJson) {

		// The same retry pattern, for sends addressed by open id.
		MessageSendAllBean bean = doMessageSendByOpenId(account, messageJson);

		if (bean.getErrcode() == 0) {
			return bean;
		}

		// 重试操作
		for (int i = 0; i < 4; i++) {

			if (i >= 2) {
				switch (bean.getErrcode()) {
				case ACCESS_TOKEN_ERROR:
				case ACCESS_TOKEN_TIMEOUT:
					requestCertification(account);
					break;
				}
			}

			SXITSleeper.sleep(200);
			bean = doMessageSendByOpenId(account, messageJson);
			if (bean.getErrcode() == 0)
				break;
		}
		return bean;
	}

	/**
	 * 根据openid进行群发消息.
	 * 
	 * @param account
	 * @return
	 */
	protected static MessageSendAllBean doMessageSendByOpenId(EnterpriseAccount account, String messageJson) {
		// 获取accessTokens
		String token = getToken(account);
		// 拼装url
		String url = MessageFormat.format(sysConfig.getString(WEIXIN_API_SEND_MESSAGE_BY_OPENID), token);
		HttpPost post = null;
		MessageSendAllBean bean = new MessageSendAllBean();
		try {
			post = new HttpPost(url);
			if (messageJson != null && messageJson.trim().length() > 0) {
				// 设置文本数据
				post.setEntity(new ByteArrayEntity(messageJson.getBytes("UTF-8")));
			}
			HttpResponse response = clientMgr.service(post);
			String str = clientMgr.getContent(response);
			JSONObject json = JSONObject.fromObject(str);
			if (null != json.get("errcode") && 0 != json.getInt("errcode")) {
				bean.setErrcode(json.getInt("errcode"));
				bean.setErrmsg(json.getString("errmsg"));
				return bean;
			}
			bean.setErrcode(0);
			bean.setErrmsg(json.getString("errmsg"));
			// optString gives an empty string when msg_id is missing.
			bean.setMsgId(json.optString("msg_id"));
			return bean;
		} catch (IOException e) {
			e.printStackTrace();
			bean.setErrcode(-100);
			bean.setErrmsg("系统错误");
			return bean;
		} finally {
			clientMgr.releaseConnection(post);
		}
	}

	/**
	 * 删除群发消息.
	 * 
	 * @param account
	 * @return
	 */
	public static Bean deleteMessage(EnterpriseAccount account, String messageJson) {

		// The same retry pattern, for deleting a mass message.
		Bean bean = doDeleteMessage(account, messageJson);

		if (bean.getErrcode() == 0) {
			return bean;
		}

		// 重试操作
		for (int i = 0; i < 4; i++) {

			if (i >= 2) {
				switch (bean.getErrcode()) {
				case ACCESS_TOKEN_ERROR:
				case ACCESS_TOKEN_TIMEOUT:
					requestCertification(account);
					break;
				}
			}

			SXITSleeper.sleep(200);
			bean = doDeleteMessage(account, messageJson);
			if (bean.getErrcode() == 0)
				break;
		}
		return bean;
	}

	/**
	 * 删除群发消息.
	 * 
	 * @param account
	 * @return
	 */
	protected static Bean doDeleteMessage(EnterpriseAccount account, String messageJson) {
		// 获取accessTokens
		String token = getToken(account);
		// 拼装url
		String url = MessageFormat.format(sysConfig.getString(WEIXIN_API_DELETE_MESSAGE), token);
		HttpPost post = null;
		Bean bean = new Bean();
		try {
			post = new HttpPost(url);
			// The if has no braces, so only the setEntity line depends on it.
			if (messageJson != null && messageJson.trim().length() > 0)// 设置文本数据
				post.setEntity(new ByteArrayEntity(messageJson.getBytes("UTF-8")));
			HttpResponse response = clientMgr.service(post);
			String str = clientMgr.getContent(response);
			JSONObject json = JSONObject.fromObject(str);
			if (null != json.get("errcode") && 0 != json.getInt("errcode")) {
				bean.setErrcode(json.getInt("errcode"));
				bean.setErrmsg(json.getString("errmsg"));
				return bean;
			}
			bean.setErrcode(0);
			// Success still reads errmsg, which must be present.
			bean.setErrmsg(json.getString("errmsg"));
			return bean;
		} catch (IOException e) {
			e.printStackTrace();
			bean.setErrcode(-100);
			bean.setErrmsg("系统错误");
			return bean;
		} finally {
			clientMgr.releaseConnection(post);
		}
	}

	/**
	 * 预览群发消息.
	 * 
	 * @param account
	 * @return
	 */
	public static MessageSendAllBean messagePreview(EnterpriseAccount account, String previewJson) {

		// The same retry pattern, resending previewJson.
		MessageSendAllBean bean = doMessagePreview(account, previewJson);

		if (bean.getErrcode() == 0) {
			return bean;
		}

		// 重试操作
		for (int i = 0; i < 4; i++) {

			if (i >= 2) {
				switch (bean.getErrcode()) {
				case ACCESS_TOKEN_ERROR:
				case ACCESS_TOKEN_TIMEOUT:
					requestCertification(account);
					break;
				}
			}

			SXITSleeper.sleep(200);
			bean = doMessagePreview(account, previewJson);
			if (bean.getErrcode() == 0)
				break;
		}
		return bean;
	}

	/**
	 * 预览群发消息.
	 * 
	 * @param account
	 * @return
	 */
	protected static MessageSendAllBean doMessagePreview(EnterpriseAccount account, String previewJson) {
		// 获取accessTokens
		String token = getToken(account);
		// 拼装url
		String url = MessageFormat.format(sysConfig.getString(WEIXIN_API_PREVIEW_MESSAGE), token);
		HttpPost post = null;
		MessageSendAllBean bean = new MessageSendAllBean();
		try {
			post = new HttpPost(url);
			if (previewJson != null && previewJson.trim().length() > 0) { // 设置文本数据
				post.setEntity(new ByteArrayEntity(previewJson.getBytes("UTF-8")));
			}
			HttpResponse response = clientMgr.service(post);
			String str = clientMgr.getContent(response);
			JSONObject json = JSONObject.fromObject(str);
			if (null != json.get("errcode") && 0 != json.getInt("errcode")) {
				bean.setErrcode(json.getInt("errcode"));
				bean.setErrmsg(json.getString("errmsg"));
				return bean;
			}
			bean.setErrcode(0);
			bean.setErrmsg(json.getString("errmsg"));
			// msg_id is optional in a preview reply.
			bean.setMsgId(json.optString("msg_id"));
			return bean;
		} catch (IOException e) {
			e.printStackTrace();
			bean.setErrcode(-100);
			bean.setErrmsg("系统错误");
			return bean;
		} finally {
			clientMgr.releaseConnection(post);
		}
	}

	/**
	 * 永久图文素材上传.
	 * 
	 * @param account
	 * @return
	 */
	public static MediaUploadBean addNews(EnterpriseAccount account, String newsJson) {

		// The same retry pattern, for permanent news material.
		MediaUploadBean bean = doAddNews(account, newsJson);

		if (bean.getErrcode() == 0) {
			return bean;
		}

		// 重试操作
		for (int i = 0; i < 4; i++) {

			if (i >= 2) {
				switch (bean.getErrcode()) {
				case ACCESS_TOKEN_ERROR:
				case ACCESS_TOKEN_TIMEOUT:
					requestCertification(account);
					break;
				}
			}

			SXITSleeper.sleep(200);
			bean = doAddNews(account, newsJson);
			if (bean.getErrcode() == 0)
				break;
		}
		return bean;
	}

	/**
	 * 永久图文素材上传.
	 * 
	 * @param account
	 * @return
	 */
	protected static MediaUploadBean doAddNews(EnterpriseAccount account, String newsJson) {
		// 获取accessTokens
		String token = getToken(account);
		// 拼装url
		String url = MessageFormat.format(sysConfig.getString("weixin_api_add_news"), token);
		// The config key is looked up as a string literal, so renaming it in the configuration
		// means changing this line as well.
		HttpPost post = null;
		MediaUploadBean bean = new MediaUploadBean();
		try {
			post = new HttpPost(url);
			if (newsJson != null && newsJson.trim().length() > 0) { // 设置文本数据
				post.setEntity(new ByteArrayEntity(newsJson.getBytes("UTF-8")));
			}
			HttpResponse response = clientMgr.service(post);
			String str = clientMgr.getContent(response);
			JSONObject json = JSONObject.fromObject(str);
			if (null != json.get("errcode") && 0 != json.getInt("errcode")) {
				bean.setErrcode(json.getInt("errcode"));
				bean.setErrmsg(json.getString("errmsg"));
				return bean;
			}
			bean.setErrcode(0);
			bean.setErrmsg(json.getString("errmsg"));
			// optString gives an empty string when media_id is missing, even though errcode is 0.
			bean.setMediaId(json.optString("media_id"));
			return bean;
		} catch (IOException e) {
			e.printStackTrace();
			bean.setErrcode(-100);
			bean.setErrmsg("系统错误");
			return bean;
		} finally {
			clientMgr.releaseConnection(post);
		}
	}
}
