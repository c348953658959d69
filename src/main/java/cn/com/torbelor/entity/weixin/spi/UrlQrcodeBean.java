/*
 * QR code image for a link: seedid, url and qrcodeImg name. It implements Serializable directly
 * instead of extending Bean, so it has no errcode or errmsg.
 */
package cn.com.torbelor.entity.weixin.spi;

import java.io.Serializable;

/**
 * 链接二维码图片
 */
public class UrlQrcodeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String seedid;
	private String url;
	private String qrcodeImg;

	public String getSeedid() {
		return seedid;
	}

	public void setSeedid(String seedid) {
		this.seedid = seedid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getQrcodeImg() {
		return qrcodeImg;
	}

	public void setQrcodeImg(String qrcodeImg) {
		this.qrcodeImg = qrcodeImg;
	}

}
