/*
 * Result bean for a downloaded media file; adds the saved fileName to errcode and errmsg.
 */
package cn.com.torbelor.entity.weixin.spi;

/**
 * 下载的多媒体文件
 */
public class MediaInfoBean extends Bean {

	private static final long serialVersionUID = 1L;
	private String fileName;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
