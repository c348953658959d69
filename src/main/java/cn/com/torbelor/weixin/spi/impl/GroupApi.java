/*
 * Wraps the user-group HTTP calls: create a group, list all groups, find a user's group, rename a
 * group and move a user. Each public method calls its do method once and, while errcode is not 0,
 * up to four more times, pausing 200 ms before each. From the third retry on, if the previous
 * errcode is ACCESS_TOKEN_ERROR or ACCESS_TOKEN_TIMEOUT, it first calls requestCertification for
 * the account. Each do method fills a configured URL template with a token, sends the request
 * through clientMgr and maps the JSON reply into a bean, releasing the request in finally. An
 * IOException becomes errcode -100 rather than an exception.
 */
package cn.com.torbelor.weixin.spi.impl;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.spi.Bean;
import cn.com.torbelor.entity.weixin.spi.UserGroupBean;
import cn.com.torbelor.entity.weixin.spi.UserGroupListBean;
import cn.com.torbelor.weixin.spi.WeixinApi;

import com.sxit.SXITSleeper;

import java.io.IOException;
import java.text.MessageFormat;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 *	用户分组接口
 */
public class GroupApi extends WeixinApi {
	
	/**
	 * JSON field names, used both to build request bodies and to read replies. If a reply lacks a
	 * key read with getInt or getString, a runtime JSONException is thrown, and none of these
	 * methods catch it.
	 */
	final static String GROUP = "group";
	final static String GROUPS = "groups";
	final static String ID = "id";
	final static String GROUPID = "groupid";
	final static String NAME = "name";
	final static String COUNT = "count";
	final static String OPENID = "openid";
	final static String TO_GROUPID = "to_groupid";
	
	/**
	 * 新增用户分组
	 * @param account
	 * @param groupName
	 * @return 添加结果对象(UserGroupBean)，成功时errcode为0
	 */
	public static UserGroupBean createUserGroup(EnterpriseAccount account, String groupName) {
		
		UserGroupBean bean = doCreateGroup(account, groupName);
		
		if (0 == bean.getErrcode()) {
			return bean;
		}
		else {
			// Trace of a call that keeps failing: retries 0 and 1 only sleep and call again, while
			// retries 2 and 3 may refresh certification first. That gives at most five calls and
			// four 200 ms sleeps, 800 ms of waiting. The errcode tested in the switch is the one
			// from the attempt just before.
			for (int retry = 0; retry < 4; ++retry) {

				if (retry >= 2) {

					// 假设token过期或者被刷掉了
					switch (bean.getErrcode()) {

					case ACCESS_TOKEN_ERROR:
					case ACCESS_TOKEN_TIMEOUT:
						// 认证重试
						requestCertification(account);
						break;
					}
				}

				SXITSleeper.sleep(200);
				
				bean = doCreateGroup(account, groupName);
				
				// The bean returned is from whichever attempt ran last, so after five failures the
				// caller sees the fifth attempt's errcode and errmsg.
				if (0 == bean.getErrcode()) {
					break;
				}
				else {
					continue;
				}
			}
		}

		return bean;
	}
	
	/**
	 * 查询所有分组
	 * @param account
	 * @return 查询结果对象(UserGroupListBean)，成功时errcode为0
	 */
	public static UserGroupListBean queryAllUserGroup(EnterpriseAccount account) {
		
		UserGroupListBean bean = doQueryAllGroup(account);
		if (0 == bean.getErrcode()) {
			return bean;
		}
		else {
			// Each attempt fills a new UserGroupListBean, so groups from an earlier failed attempt
			// are not carried over.
			for (int retry = 0; retry < 4; ++retry) {

				if (retry >= 2) {

					// 假设token过期或者被刷掉了
					switch (bean.getErrcode()) {

					case ACCESS_TOKEN_ERROR:
					case ACCESS_TOKEN_TIMEOUT:
						// 认证重试
						requestCertification(account);
						break;
					}
				}
				SXITSleeper.sleep(200);
				
				bean = doQueryAllGroup(account);
				if (0 == bean.getErrcode()) {
					break;
				}
				else {
					continue;
				}
			}
		}
		return bean;
	}
	
	/**
	 * 查询指定的用户所属的分组
	 * @param account
	 * @param openid
	 * @return 查询结果对象(UserGroupBean)，成功时errcode为0
	 */
	public static UserGroupBean queryUserGroup(EnterpriseAccount account, String openid) {
		
		UserGroupBean bean = doQueryUserGroup(account, openid);
		
		if (0 == bean.getErrcode()) {
			return bean;
		}
		else {
			for (int retry = 0; retry < 4; ++retry) {

				if (retry >= 2) {

					// 假设token过期或者被刷掉了
					switch (bean.getErrcode()) {

					case ACCESS_TOKEN_ERROR:
					case ACCESS_TOKEN_TIMEOUT:
						// 认证重试
						requestCertification(account);
						break;
					}
				}

				SXITSleeper.sleep(200);
				
				bean = doQueryUserGroup(account, openid);
				if (0 == bean.getErrcode()) {
					break;
				}
				else {
					continue;
				}
			}
		}
		return bean;
	}
	
	/**
	 * 修改分组名称
	 * @param account
	 * @param groupId
	 * @param groupName
	 * @return 结果对象，修改成功时errcode为0，否则为非0
	 */
	public static Bean modifyUserGroup(EnterpriseAccount account, int groupId, String groupName) {
		
		Bean bean = doModifyUserGroup(account, groupId, groupName);
		
		if (0 == bean.getErrcode()) {
			return bean;
		}
		else {
			// A rename that reached the server but whose reply was lost to an IOException becomes
			// -100 and is sent again on the next attempt.
			for (int retry = 0; retry < 4; ++retry) {

				if (retry >= 2) {

					// 假设token过期或者被刷掉了
					switch (bean.getErrcode()) {

					case ACCESS_TOKEN_ERROR:
					case ACCESS_TOKEN_TIMEOUT:
						// 认证重试
						requestCertification(account);
						break;
					}
				}

				SXITSleeper.sleep(200);
				
				bean = doModifyUserGroup(account, groupId, groupName);
				
				if (0 == bean.getErrcode()) {
					break;
				}
				else {
					continue;
				}
			}
		}

		return bean;
	}
	
	/**
	 * 移动指定用户到指定分组
	 * @param account
	 * @param openid
	 * @param toGroupId
	 * @return 结果对象，移动成功时errcode为0，否则为非0
	 */
	public static Bean moveUserGroup(EnterpriseAccount account, String openid, int toGroupId) {
		
		Bean bean = doMoveUserGroup(account, openid, toGroupId);
		
		if (0 == bean.getErrcode()) {
			return bean;
		}
		else {
			for (int retry = 0; retry < 4; ++retry) {

				if (retry >= 2) {

					// 假设token过期或者被刷掉了
					switch (bean.getErrcode()) {

					case ACCESS_TOKEN_ERROR:
					case ACCESS_TOKEN_TIMEOUT:
						// 认证重试
						requestCertification(account);
						break;
					}
				}

				SXITSleeper.sleep(200);
				
				bean = doMoveUserGroup(account, openid, toGroupId);
				
				if (0 == bean.getErrcode()) {
					break;
				}
				else {
					continue;
				}
			}
		}

		return bean;
	}

	/**
	 * 执行用户分组的创建
	 */
	protected static UserGroupBean doCreateGroup(EnterpriseAccount account, String groupName) {
		
		// getToken runs outside the try, so anything it throws escapes before a request exists.
		// The token fills the configured template's placeholder, and any single quotes in that
		// template act as MessageFormat quoting.
		String token = getToken(account);
		String apiUrl = MessageFormat.format(sysConfig.getString(API_URL_CREATE_GROUP), token);
		
		HttpPost post = null;
		UserGroupBean bean = new UserGroupBean();
		
		try {
			// Built inside the try, so if the constructor rejects the URL, post stays null and
			// releaseConnection in finally does nothing.
			post = new HttpPost(apiUrl);
			JSONObject json = new JSONObject();
			JSONObject group = new JSONObject();
			group.put(NAME, groupName);
			json.put(GROUP, group);
			// The body has the form {"group":{"name":groupName}}, encoded as UTF-8.
			post.setEntity(new StringEntity(json.toString(), "UTF-8"));
			
			json = JSONObject.fromObject(clientMgr.getContent(clientMgr.service(post)));
			// Success is recognised by a group key in the reply rather than by errcode. For
			// example, {"group":{"id":107,"name":"test"}} yields groupId 107 and groupName "test".
			if (null != json.get(GROUP)) {
				bean.setErrcode(SUCCES);
				bean.setErrmsg("");
				json = json.getJSONObject(GROUP);
				bean.setGroupId(json.getInt(ID));
				bean.setGroupName(json.getString(NAME));
			}
			else {
				bean.setErrcode(json.getInt("errcode"));
				bean.setErrmsg(json.getString("errmsg"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			// -100 marks a local I/O failure. It is not one of the token codes, so retries after
			// it never request certification.
			bean.setErrcode(-100);
			bean.setErrmsg("系统错误");
		}
		finally {
			clientMgr.releaseConnection(post);
		}
		
		return bean;
	}
	
	/**
	 * 执行所有用户分组的查询
	 */
	protected static UserGroupListBean doQueryAllGroup(EnterpriseAccount account) {
		
		String token = getToken(account);
		String apiUrl = MessageFormat.format(sysConfig.getString(API_URL_QUERY_ALL_GROUP), token);
		
		HttpGet get = null;
		JSONObject json = null;
		UserGroupListBean listBean = new UserGroupListBean();
		try {
			get = new HttpGet(apiUrl);

			// A plain GET with no body. A groups key means success, and every entry must carry id,
			// name and count.
			json = JSONObject.fromObject(clientMgr.getContent(clientMgr.service(get)));
			if (null != json.get(GROUPS)) {
				listBean.setErrcode(SUCCES);
				listBean.setErrmsg("");
				JSONArray array = json.getJSONArray(GROUPS);
				for (int counter = 0; counter < array.size(); ++counter) {
					// json is reused as the cursor over array entries, so the top-level reply
					// object is no longer reachable after the first pass.
					json = array.getJSONObject(counter);
					UserGroupBean grpBean = new UserGroupBean();
					grpBean.setGroupId(json.getInt(ID));
					grpBean.setGroupName(json.getString(NAME));
					grpBean.setUserCount(json.getInt(COUNT));
					listBean.getGroups().add(grpBean);
				}
			}
			else {
				listBean.setErrcode(json.getInt("errcode"));
				listBean.setErrmsg(json.getString("errmsg"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			listBean.setErrcode(-100);
			listBean.setErrmsg("系统错误");
		}
		finally {
			clientMgr.releaseConnection(get);
		}
		
		return listBean;
	}
	
	/**
	 * 执行指定用户所属的分组的查询
	 */
	protected static UserGroupBean doQueryUserGroup(EnterpriseAccount account, String openid) {
		
		String token = getToken(account);
		String apiUrl = MessageFormat.format(sysConfig.getString(API_URL_QUERY_USER_GROUP), token);
		
		HttpPost post = null;
		UserGroupBean bean = new UserGroupBean();
		
		try {
			post = new HttpPost(apiUrl);
			JSONObject json = new JSONObject();
			json.put(OPENID, openid);
			post.setEntity(new StringEntity(json.toString(), "UTF-8"));
			
			json = JSONObject.fromObject(clientMgr.getContent(clientMgr.service(post)));
			// A groupid key marks success. Name and user count stay at their defaults because only
			// groupid is read.
			if (null != json.get(GROUPID)) {
				bean.setErrcode(SUCCES);
				bean.setErrmsg("");
				bean.setGroupId(json.getInt(GROUPID));
			}
			else {
				bean.setErrcode(json.getInt("errcode"));
				bean.setErrmsg(json.getString("errmsg"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			bean.setErrcode(-100);
			bean.setErrmsg("系统错误");
		}
		finally {
			clientMgr.releaseConnection(post);
		}
		
		return bean;
	}
	
	/**
	 * 执行修改分组名称
	 */
	protected static Bean doModifyUserGroup(EnterpriseAccount account, int groupId, String groupName) {
		
		String token = getToken(account);
		String apiUrl = MessageFormat.format(sysConfig.getString(API_URL_MODIFY_GROUP), token);
		
		HttpPost post = null;
		// Only errcode and errmsg are ever set on this UserGroupBean, and the caller receives it
		// as a Bean.
		UserGroupBean bean = new UserGroupBean();
		
		try {
			post = new HttpPost(apiUrl);
			JSONObject json = new JSONObject();
			JSONObject group = new JSONObject();
			group.put(ID, groupId);
			group.put(NAME, groupName);
			json.put(GROUP, group);
			post.setEntity(new StringEntity(json.toString(), "UTF-8"));
			
			json = JSONObject.fromObject(clientMgr.getContent(clientMgr.service(post)));
			// Only errcode and errmsg are read, so success means errcode 0, and a reply without
			// errcode throws JSONException.
			bean.setErrcode(json.getInt("errcode"));
			bean.setErrmsg(json.getString("errmsg"));
		} catch (IOException e) {
			e.printStackTrace();
			bean.setErrcode(-100);
			bean.setErrmsg("系统错误");
		}
		finally {
			clientMgr.releaseConnection(post);
		}
		
		return bean;
	}
	
	/**
	 * 执行指定用户到指定分组的移动
	 */
	protected static Bean doMoveUserGroup(EnterpriseAccount account, String openid, int toGroupId) {
		
		String token = getToken(account);
		String apiUrl = MessageFormat.format(sysConfig.getString(API_URL_MOVE_USER_GROUP), token);
		
		HttpPost post = null;
		UserGroupBean bean = new UserGroupBean();
		
		try {
			post = new HttpPost(apiUrl);
			JSONObject json = new JSONObject();
			json.put(OPENID, openid);
			// The body has the form {"openid":"abc","to_groupid":2}.
			json.put(TO_GROUPID, toGroupId);
			post.setEntity(new StringEntity(json.toString(), "UTF-8"));
			
			json = JSONObject.fromObject(clientMgr.getContent(clientMgr.service(post)));
			bean.setErrcode(json.getInt("errcode"));
			bean.setErrmsg(json.getString("errmsg"));
		} catch (IOException e) {
			e.printStackTrace();
			bean.setErrcode(-100);
			bean.setErrmsg("系统错误");
		}
		finally {
			clientMgr.releaseConnection(post);
		}
		
		return bean;
	}
}
