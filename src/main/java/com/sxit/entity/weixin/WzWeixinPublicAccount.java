/*
 * A serializable bean for one public account. It holds the numeric id and account name, login and
 * platform credentials (appId, appSecret, token), three message keys (welcome, default and
 * return-menu), and status, type and description. It also carries a plugin key and two follower
 * counters. It has only get/set pairs, so nothing is validated or computed here.
 */
package com.sxit.entity.weixin;

import java.io.Serializable;

/**
 * 公众账号
 */
public class WzWeixinPublicAccount implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The numeric key that the assemble, menu and subscribe beans refer to as accountId.
	 */
	private Long accountId;
	private String account;
	private String accountName;
	private String accountPassword;
	/**
	 * The three message keys are plain strings that this bean does not resolve to messages.
	 */
	private String welcomeKey;
	private String defaultKey;
	private String appId;
	private String appSecret;
	private String token;
	private Long profileId;
	private String returnMenuKey;
	/**
	 * In the DAO test, searchSomeIdByWeibo returns only the row with type 1 and status 1, so a
	 * status of 0 (account 31) keeps an account out of that query.
	 */
	private Integer status;
	/**
	 * The same test seeds type 1 for the Weibo accounts and type 0 for the WeChat one, and the
	 * type 0 account (32) does not come back.
	 */
	private Integer type;
	private String description;
	private String pluginKey;
	/**
	 * Both counters are boxed Integers, so they stay null until set rather than reading as 0.
	 */
	private Integer newAdd;
	private Integer followerscount;

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountPassword() {
		return accountPassword;
	}

	public void setAccountPassword(String accountPassword) {
		this.accountPassword = accountPassword;
	}

	public String getWelcomeKey() {
		return welcomeKey;
	}

	public void setWelcomeKey(String welcomeKey) {
		this.welcomeKey = welcomeKey;
	}

	public String getDefaultKey() {
		return defaultKey;
	}

	public void setDefaultKey(String defaultKey) {
		this.defaultKey = defaultKey;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Long getProfileId() {
		return profileId;
	}

	public void setProfileId(Long profileId) {
		this.profileId = profileId;
	}

	public String getReturnMenuKey() {
		return returnMenuKey;
	}

	public void setReturnMenuKey(String returnMenuKey) {
		this.returnMenuKey = returnMenuKey;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPluginKey() {
		return pluginKey;
	}

	public void setPluginKey(String pluginKey) {
		this.pluginKey = pluginKey;
	}

	public Integer getNewAdd() {
		return newAdd;
	}

	public void setNewAdd(Integer newAdd) {
		this.newAdd = newAdd;
	}

	public Integer getFollowerscount() {
		return followerscount;
	}

	public void setFollowerscount(Integer followerscount) {
		this.followerscount = followerscount;
	}

}
