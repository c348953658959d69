/*
 * A serializable bean for one follower of a public account. It holds the follower's platform
 * identity (openId), profile fields, whether the follower is subscribed, and the subscribe history
 * as timestamps and counters. The account is referenced by its account string, not by the numeric
 * id the other beans use.
 */
package com.sxit.entity.weixin;

import java.io.Serializable;
import java.util.Date;

/**
 * 微粉（关注用户）
 */
public class WzWeixinWeiFen implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long weifenId;
	private String openId;
	private String publicAccount;
	private String nickName;
	/**
	 * Boxed, so an unknown sex or subscribe flag stays null rather than 0.
	 */
	private Integer sex;
	private String city;
	private String country;
	private String province;
	private String language;
	private String headImage;
	private Integer subscribe;
	/**
	 * The Date setters keep the caller's object and the getters return it as is, so changing a
	 * returned Date changes this bean too.
	 */
	private Date subscribeTime;
	private Date unSubscribeTime;
	/**
	 * The counters are primitive ints that start at 0; nothing in this class increments them, and
	 * past Integer.MAX_VALUE they wrap to negative.
	 */
	private int subscribeTimes;
	private int unSubscribeTimes;
	private Date lastActTime;

	public Long getWeifenId() {
		return weifenId;
	}

	public void setWeifenId(Long weifenId) {
		this.weifenId = weifenId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getPublicAccount() {
		return publicAccount;
	}

	public void setPublicAccount(String publicAccount) {
		this.publicAccount = publicAccount;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public Integer getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(Integer subscribe) {
		this.subscribe = subscribe;
	}

	public Date getSubscribeTime() {
		return subscribeTime;
	}

	public void setSubscribeTime(Date subscribeTime) {
		this.subscribeTime = subscribeTime;
	}

	public Date getUnSubscribeTime() {
		return unSubscribeTime;
	}

	public void setUnSubscribeTime(Date unSubscribeTime) {
		this.unSubscribeTime = unSubscribeTime;
	}

	public int getSubscribeTimes() {
		return subscribeTimes;
	}

	public void setSubscribeTimes(int subscribeTimes) {
		this.subscribeTimes = subscribeTimes;
	}

	public int getUnSubscribeTimes() {
		return unSubscribeTimes;
	}

	public void setUnSubscribeTimes(int unSubscribeTimes) {
		this.unSubscribeTimes = unSubscribeTimes;
	}

	public Date getLastActTime() {
		return lastActTime;
	}

	public void setLastActTime(Date lastActTime) {
		this.lastActTime = lastActTime;
	}

}
