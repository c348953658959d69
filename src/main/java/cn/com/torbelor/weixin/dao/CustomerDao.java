/*
 * Reads customer authorisation rows by WeChat id and the rooms of a customer id through the shared
 * template.
 */
package cn.com.torbelor.weixin.dao;

import cn.com.torbelor.weixin.entity.CstAuth;
import cn.com.torbelor.weixin.entity.MyRoom;

import java.util.List;

public class CustomerDao extends AbstractWeixinDao {

	public List<CstAuth> getCustomerIdByWeixinId(String weixinId) {
		return super.getSqlClient().queryForList("customer.getCustomerIdByWeixinId", weixinId);
	}
	
	public List<MyRoom> getMyRoomsByCstId(long cstId) {
		return super.getSqlClient().queryForList("customer.getMyRoomsByCstId", cstId);
	}

}
