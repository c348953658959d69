/*
 * Implements the Weibo engine service by passing each interface call unchanged to an injected
 * WeiboEnginDao and returning its result. The DAO must be set through setWeiboDao before use.
 */
package cn.com.torbelor.weixin.service;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.weixin.dao.WeiboEnginDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiboEnginServiceImpl implements WeiboEnginService {
	
	private WeiboEnginDao weiboDao;
	
	public WeiboEnginDao getWeiboDao() {
		return weiboDao;
	}

	public void setWeiboDao(WeiboEnginDao weiboDao) {
		this.weiboDao = weiboDao;
	}

	@Override
	public List<EnterpriseAccount> searchSomeIdByWeibo() {
		return weiboDao.searchSomeIdByWeibo();
	}

	/**
	 * Not declared by the interface; it ignores its parameters and always returns false.
	 */
	public boolean closeSession(Map<String, String> params) {

		return false;
	}

	@Override
	public String getlastMsgUid(HashMap<String, Object> paramsMap) {
		return weiboDao.getlastMsgUid(paramsMap);
	}
	@Override
	public String whetherLastMsgUid(HashMap<String, Object> paramsMap) {	
		return weiboDao.whetherLastMsgUid(paramsMap);
	}

}
