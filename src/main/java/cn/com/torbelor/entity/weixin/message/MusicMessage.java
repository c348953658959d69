/*
 * Music message that extends VoiceMessage, so it inherits title, description and url. It adds
 * normal and high-quality music links and overrides the type code from 5 to 4.
 */
package cn.com.torbelor.entity.weixin.message;

/**
 * 音乐消息
 */
public class MusicMessage extends VoiceMessage {

	private static final long serialVersionUID = 1L;
	private String musicUrl;
	private String hqMusicUrl;

	public String getMusicUrl() {
		return musicUrl;
	}

	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}

	public String getHqMusicUrl() {
		return hqMusicUrl;
	}

	public void setHqMusicUrl(String hqMusicUrl) {
		this.hqMusicUrl = hqMusicUrl;
	}

	@Override
	public int getType() {
		return 4;
	}

}
