/*
 * Voice message with type code 5, holding title, description and url. MusicMessage extends this
 * class and changes the code to 4, so instanceof VoiceMessage also matches music messages.
 */
package cn.com.torbelor.entity.weixin.message;

/**
 * 语音消息
 */
public class VoiceMessage extends SystemMessage {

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

	@Override
	public int getType() {
		return 5;
	}

}
