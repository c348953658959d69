/*
 * Sender of an incoming message, attached to each SystemMessage; adds an openId and nickname to
 * the id and attributes inherited from CommonBean.
 */
package cn.com.torbelor.entity.weixin.common;

/**
 * 发消息的微信用户
 */
public class WeixinUser extends CommonBean {

	private static final long serialVersionUID = 1L;
	private String openId;
	private String nickname;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
