/*
 * Mass-send result bean; msgId is a String here, unlike the int msgId in EventMessage.
 */
package cn.com.torbelor.entity.weixin.spi;

/**
 * 群发的结果
 */
public class MessageSendAllBean extends Bean {

	private static final long serialVersionUID = 1L;
	private String msgId;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

}
