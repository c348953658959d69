package cn.com.torbelor.weixin.spi.impl;

import static cn.com.torbelor.weixin.spi.ApiStandIn.FAN3;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.spi.UserGroupBean;
import cn.com.torbelor.entity.weixin.spi.UserGroupListBean;
import cn.com.torbelor.weixin.spi.ApiStandIn;
import cn.com.torbelor.weixin.spi.WeixinApi;
import cn.com.torbelor.weixin.stub.WeixinApiStub;

import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

public class GroupApiTest {

	private static WeixinApiStub stub;
	private final EnterpriseAccount account = ApiStandIn.account();

	@BeforeClass
	public static void start() throws Exception {
		stub = ApiStandIn.start();
	}

	@Test
	public void groupsAreCreatedRenamedJoinedAndListed() {
		UserGroupBean created = GroupApi.createUserGroup(account, "测试组");
		assertEquals(0, created.getErrcode());
		assertEquals("测试组", created.getGroupName());
		int id = created.getGroupId();

		assertEquals(0, WeixinApi.modifyUserGroup(account, id, "改名组").getErrcode());
		assertEquals(0, WeixinApi.moveUserGroup(account, FAN3, id).getErrcode());
		assertEquals(id, WeixinApi.queryUserGroup(account, FAN3).getGroupId());

		UserGroupListBean list = WeixinApi.queryAllUserGroup(account);
		assertEquals(0, list.getErrcode());
		UserGroupBean listed = null;
		for (UserGroupBean group : list.getGroups()) {
			// Keeps the last group whose id matches; if none does, listed stays null and the next
			// line throws.
			listed = group.getGroupId() == id ? group : listed;
		}
		assertEquals("改名组", listed.getGroupName());
		// The count is 1, because only FAN3 was moved into this new group.
		assertEquals(1, listed.getUserCount());
	}

	@Test
	public void expiredTokensAreRenewed() throws Exception {
		String token = WeixinApi.getToken(account);
		// The expire control sets every token's expiry to 0, so the next call is answered 42001.
		// The call must still succeed, and getToken then gives a different token.
		new URL(stub.base() + "/stub/expire").openStream().close();
		UserGroupBean created = WeixinApi.createUserGroup(account, "续期组");
		assertEquals(0, created.getErrcode());
		assertTrue(created.getGroupId() >= 100);
		assertNotEquals(token, WeixinApi.getToken(account));
	}
}
