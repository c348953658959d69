/*
 * Basic profile of one user: subscription flag, openid, nickname, sex, location, language,
 * subscribe date, head image url and unionid, plus Bean's errcode and errmsg. Every field is a
 * plain get/set pair with no checks or conversions.
 */
package cn.com.torbelor.entity.weixin.spi;

/**
 * 用户基本信息
 */
public class WXUserinfoBean extends Bean {

	private static final long serialVersionUID = 1L;
	/**
	 * Stored as an int; this class gives its values no meaning, and it reads 0 until set.
	 */
	private int subscribe;
	private String openid;
	private String nickname;
	/**
	 * Also an int that reads 0 when never set.
	 */
	private int sex;
	private String city;
	private String language;
	private String province;
	private String country;
	/**
	 * Kept as a String, so no date parsing or time zone is applied here.
	 */
	private String subscribeDate;
	private String headimgurl;
	private String unionid;

	public int getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getSubscribeDate() {
		return subscribeDate;
	}

	public void setSubscribeDate(String subscribeDate) {
		this.subscribeDate = subscribeDate;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

}
