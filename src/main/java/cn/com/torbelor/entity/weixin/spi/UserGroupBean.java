/*
 * One user group: groupId, groupName and userCount as plain values, with errcode and errmsg from
 * Bean. The int fields read 0 until set.
 */
package cn.com.torbelor.entity.weixin.spi;

/**
 * 用户分组
 */
public class UserGroupBean extends Bean {

	private static final long serialVersionUID = 1L;
	private int groupId;
	private String groupName;
	private int userCount;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

}
