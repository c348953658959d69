/*
 * Image message with type code 2. Besides the mediaId it carries title, description, url and
 * picUrl text fields, all plain get/set pairs with no checks.
 */
package cn.com.torbelor.entity.weixin.message;

/**
 * 图片消息
 */
public class ImageMessage extends SystemMessage {

	private static final long serialVersionUID = 1L;
	private String title;
	private String description;
	private String url;
	private String picUrl;
	private String mediaId;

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

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	/**
	 * The fixed code 2 matches the image entry in SystemMessage's code table.
	 */
	@Override
	public int getType() {
		return 2;
	}

}
