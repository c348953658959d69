/*
 * Settings of one public account, attached to each SystemMessage through setEnterpriseAccount.
 * Every field is a plain get/set pair with no checks, so any of them may be null until set. The id
 * (starting at -1) and the text attributes come from CommonBean.
 */
package cn.com.torbelor.entity.weixin.common;

/**
 * 企业公众号（消息处理用的账号信息）
 */
public class EnterpriseAccount extends CommonBean {

	private static final long serialVersionUID = 1L;
	private String account;
	private String accountName;
	private String accountPassword;
	/**
	 * welcomeKey and defaultKey are plain strings; nothing in this class checks them against any
	 * table.
	 */
	private String welcomeKey;
	private String defaultKey;
	private String appId;
	private String appSecret;
	private String token;
	/**
	 * Boxed Long, so it may be null.
	 */
	private Long profileId;
	private String backRootKeyword;
	/**
	 * status and type are boxed Integers; unboxing a null one into an int throws
	 * NullPointerException.
	 */
	private Integer status;
	private Integer type;
	private String desc;
	/**
	 * PluginLoader.findPluginByKey returns null for a null key, so an account whose pluginKey is
	 * unset finds no plugin there.
	 */
	private String pluginKey;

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

	public String getBackRootKeyword() {
		return backRootKeyword;
	}

	public void setBackRootKeyword(String backRootKeyword) {
		this.backRootKeyword = backRootKeyword;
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPluginKey() {
		return pluginKey;
	}

	public void setPluginKey(String pluginKey) {
		this.pluginKey = pluginKey;
	}

}
