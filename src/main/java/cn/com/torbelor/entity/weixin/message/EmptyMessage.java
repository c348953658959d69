/*
 * Type code 0 marks the empty case in SystemMessage's table of codes.
 */
package cn.com.torbelor.entity.weixin.message;

/**
 * 空消息：不回复
 */
public class EmptyMessage extends SystemMessage {

	private static final long serialVersionUID = 1L;

	@Override
	public int getType() {
		return 0;
	}
}
