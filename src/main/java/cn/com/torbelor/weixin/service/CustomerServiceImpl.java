/*
 * Thin service layer with no logic of its own. Each method hands its argument unchanged to
 * CustomerDao and returns the result. setCustomerDao must be called first, or every lookup throws
 * NullPointerException.
 */
package cn.com.torbelor.weixin.service;

import cn.com.torbelor.weixin.dao.CustomerDao;
import cn.com.torbelor.weixin.entity.CstAuth;
import cn.com.torbelor.weixin.entity.MyRoom;

import java.util.List;

/**
 * Passes every call to CustomerDao, which is set through setCustomerDao.
 */
public class CustomerServiceImpl implements CustomerService {

	/**
	 * Null until injected through the setter.
	 */
	private CustomerDao customerDao;

	public CustomerDao getCustomerDao() {
		return customerDao;
	}

	public void setCustomerDao(CustomerDao customerDao) {
		this.customerDao = customerDao;
	}

	@Override
	public List<CstAuth> getCustomerIdByWeixinId(String weixinId) {
		return customerDao.getCustomerIdByWeixinId(weixinId);
	}

	@Override
	public List<MyRoom> getMyRoomsByCstId(long cstId) {
		return customerDao.getMyRoomsByCstId(cstId);
	}
}
