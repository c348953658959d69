/*
 * One entry of an ImageTextMessage: title, description, link url and picture url, each plain text
 * with no checks.
 */
package cn.com.torbelor.entity.weixin.message;

import java.io.Serializable;

/**
 * 图文消息的一条
 */
public class ImageTextMessageItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String description;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * picUrl is written by setPciUrl and read by getPicUrl.
	 */
	private String picUrl;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPciUrl(String picUrl) {
		this.picUrl = picUrl;
	}

}
