/*
 * Plain text message with type code 1; content holds the text and is null until set.
 */
package cn.com.torbelor.entity.weixin.message;

/**
 * 文本消息
 */
public class TextMessage extends SystemMessage {

	private static final long serialVersionUID = 1L;
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int getType() {
		return 1;
	}

}
