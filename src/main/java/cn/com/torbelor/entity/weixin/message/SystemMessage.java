/*
 * Abstract base for every message type. Each subclass returns its own code from getType, and all
 * of them carry the EnterpriseAccount and WeixinUser involved, along with the id and text
 * attributes from CommonBean.
 */
package cn.com.torbelor.entity.weixin.message;

import cn.com.torbelor.entity.weixin.common.CommonBean;
import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.common.WeixinUser;

/**
 * 系统消息：类型码 0 空 1 文本 2 图片 3 图文 4 音乐 5 语音 6 位置 7 关注 8 取消关注 9 菜单点击 10 链接 11 菜单链接 12 扫码 13 群发结果
 */
public abstract class SystemMessage extends CommonBean {

	private static final long serialVersionUID = 1L;
	private EnterpriseAccount enterpriseAccount;
	private WeixinUser weixinUser;

	/**
	 * Each subclass shown returns a constant, except EventMessage, which derives its code from the
	 * event name.
	 */
	public abstract int getType();

	public EnterpriseAccount getEnterpriseAccount() {
		return enterpriseAccount;
	}

	public void setEnterpriseAccount(EnterpriseAccount enterpriseAccount) {
		this.enterpriseAccount = enterpriseAccount;
	}

	public WeixinUser getWeixinUser() {
		return weixinUser;
	}

	public void setWeixinUser(WeixinUser weixinUser) {
		this.weixinUser = weixinUser;
	}
}
