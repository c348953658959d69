/*
 * Declares lookups from a weixinId to customer auth records, and from a customer id to rooms.
 */
package cn.com.torbelor.weixin.service;

import cn.com.torbelor.weixin.entity.CstAuth;
import cn.com.torbelor.weixin.entity.MyRoom;

import java.util.List;

public interface CustomerService {

	public List<CstAuth> getCustomerIdByWeixinId(String weixinId);
	
	public List<MyRoom> getMyRoomsByCstId(long cstId);
}
