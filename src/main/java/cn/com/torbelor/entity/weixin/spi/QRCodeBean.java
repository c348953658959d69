/*
 * Result for a parameter QR code: account, numeric qrcodeId and image name, on top of Bean's error
 * fields.
 */
package cn.com.torbelor.entity.weixin.spi;

/**
 * 带参数二维码；图片存于 saveDir + qrcodeImg
 */
public class QRCodeBean extends Bean {

	private static final long serialVersionUID = 1L;
	private String account;
	private int qrcodeId;
	private String qrcodeImg;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getQrcodeId() {
		return qrcodeId;
	}

	public void setQrcodeId(int qrcodeId) {
		this.qrcodeId = qrcodeId;
	}

	public String getQrcodeImg() {
		return qrcodeImg;
	}

	public void setQrcodeImg(String qrcodeImg) {
		this.qrcodeImg = qrcodeImg;
	}

	/**
	 * Maps errcode to a word: 0 gives "success", and any other value, such as -1, gives "fail".
	 */
	public String getStatus() {
		return getErrcode() == 0 ? "success" : "fail";
	}

}
