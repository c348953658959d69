/*
 * Implements the fan service as a pass-through: each method hands its arguments unchanged to the
 * injected WeifenDao and returns what the DAO returns. The DAO must be set through setWeifenDao
 * first. The DAO alone decides whether saveOrUpdateWeifen inserts or updates, and how paging
 * arguments are applied.
 */
package cn.com.torbelor.weixin.service;

import cn.com.torbelor.weixin.dao.WeifenDao;

import com.sxit.entity.weixin.WzWeixinWeiFen;

import java.util.List;
import java.util.Map;

public class WeifenServiceImpl implements WeifenService {

	private WeifenDao weifenDao;
	
	public WeifenDao getWeifenDao() {
		return weifenDao;
	}

	public void setWeifenDao(WeifenDao weifenDao) {
		this.weifenDao = weifenDao;
	}

	@Override
	public WzWeixinWeiFen getWeifenByOpenId(String openId) {
		return weifenDao.getWeifenByOpenId(openId);
	}

	@Override
	public int saveOrUpdateWeifen(WzWeixinWeiFen entity){
		return weifenDao.saveOrUpdateWeifen(entity);
	}

	@Override
	public WzWeixinWeiFen save(WzWeixinWeiFen entity) {
		
		return weifenDao.save(entity);
	}

	@Override
	public int update(WzWeixinWeiFen entity) {
		
		return weifenDao.update(entity);
	}
	
	@Override
	public int updateByOpenId(WzWeixinWeiFen entity) {
		
		return weifenDao.updateByOpenId(entity);
	}

	@Override
	public WzWeixinWeiFen getWeifenByOpenIdAndPublicAccount(Map<String, String> map) {
		return weifenDao.getWeifenByOpenIdAndPublicAccount(map);
	}

	@Override
	public List<WzWeixinWeiFen> getFansList(Map<String, String> map, int firstResult, int maxResult) {
		
		// firstResult and maxResult are passed on without any range check here.
		return weifenDao.getFansList(map, firstResult, maxResult);
	}

	@Override
	public Integer countFansList(Map<String, String> map) {
		
		return weifenDao.countFansList(map);
	}

}
