/*
 * News-style message with type code 3, holding an ordered list of ImageTextMessageItem entries.
 */
package cn.com.torbelor.entity.weixin.message;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文消息
 */
public class ImageTextMessage extends SystemMessage {

	private static final long serialVersionUID = 1L;
	private List<ImageTextMessageItem> items = new ArrayList<ImageTextMessageItem>();

	@Override
	public int getType() {
		return 3;
	}

	/**
	 * Returns the live list, so changes made through it affect this message.
	 */
	public List<ImageTextMessageItem> getItems() {
		return items;
	}

	public void addItem(ImageTextMessageItem item) {
		items.add(item);
	}
}
