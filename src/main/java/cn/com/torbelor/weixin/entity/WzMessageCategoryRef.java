/*
 * Serializable link record joining one category id to one message id; both are boxed Integers, so
 * either can be null when unset.
 */
package cn.com.torbelor.weixin.entity;

import java.io.Serializable;

public class WzMessageCategoryRef implements Serializable{
  private Integer categoryId;
  private Integer messageId;

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public Integer getMessageId() {
		return messageId;
	}

	public void setMessageId(Integer messageId) {
		this.messageId = messageId;
	}

}
