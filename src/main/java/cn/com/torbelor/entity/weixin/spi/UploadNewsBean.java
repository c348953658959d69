/*
 * Result of uploading news material: type, mediaId and createdAt, all as strings, plus Bean's
 * errcode and errmsg.
 */
package cn.com.torbelor.entity.weixin.spi;

/**
 * 上传图文素材的结果
 */
public class UploadNewsBean extends Bean {

	private static final long serialVersionUID = 1L;
	private String type;
	private String mediaId;
	private String createdAt;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	/**
	 * Returned as text with no parsing; MediaUploadBean holds its createdAt as a long instead.
	 */
	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

}
