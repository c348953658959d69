/*
 * Result of a media upload: the media type, mediaId and creation time, next to errcode and errmsg
 * from Bean.
 */
package cn.com.torbelor.entity.weixin.spi;

/**
 * 上传多媒体的结果
 */
public class MediaUploadBean extends Bean {

	private static final long serialVersionUID = 1L;
	private String type;
	private String mediaId;
	/**
	 * Kept as a long here, whereas UploadNewsBean stores createdAt as a String.
	 */
	private long createdAt;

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

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

}
