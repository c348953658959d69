package cn.com.torbelor.weixin.dao;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;

import java.util.HashMap;
import java.util.List;

/**
 * 微博数据库保存DAO层
 */
public class WeiboEnginDao extends AbstractWeixinDao {
	
	/**
	 * 查询所有需要查询id
	 */
	public List<EnterpriseAccount> searchSomeIdByWeibo(){
		// The list is returned exactly as the statement gives it.
		return getSqlClient().queryForList("weibo.searchSomeIdByWeibo");
	}
	/**
	 * 查询该id最后一条信息id
	 */
	public String  getlastMsgUid(HashMap<String, Object>paramsMap){
		// Gives null when no row matches. paramsMap must hold the keys that weibo.getlastMsgUid
		// reads.
		return (String) getSqlClient().queryForObject("weibo.getlastMsgUid", paramsMap);
	}
	
	/**
	 * 查询第三方最后一条信息id
	 */
	public String  whetherLastMsgUid(HashMap<String, Object>paramsMap){
		// Gives null when no row matches.
		return (String) getSqlClient().queryForObject("weibo.whetherLastMsgUid", paramsMap);
	}
}
