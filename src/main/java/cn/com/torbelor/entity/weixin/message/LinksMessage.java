/*
 * Link message with type code 10, carrying a title, url and description. It is separate from code
 * 11, which EventMessage returns for a VIEW event.
 */
package cn.com.torbelor.entity.weixin.message;

/**
 * 链接消息
 */
public class LinksMessage extends SystemMessage {

	private static final long serialVersionUID = 1L;
	private String title;
	private String url;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int getType() {
		return 10;
	}

}
