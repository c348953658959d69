/*
 * List of all user groups. There is no setter, so the list is filled by adding to the one
 * getGroups returns.
 */
package cn.com.torbelor.entity.weixin.spi;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有用户分组；groups 不为 null
 */
public class UserGroupListBean extends Bean {

	private static final long serialVersionUID = 1L;
	private List<UserGroupBean> groups = new ArrayList<UserGroupBean>();

	public List<UserGroupBean> getGroups() {
		return groups;
	}
}
