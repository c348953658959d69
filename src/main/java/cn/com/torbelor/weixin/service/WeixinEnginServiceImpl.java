/*
 * Serves system parameters, map entries, menus, assemble trees, plugins, public accounts,
 * message-library content and follower counters. Most calls go straight to the injected
 * WeixinCoreDao, which must be set through setWeixinCoreDao first. Four methods add logic of their
 * own. Account lookup falls back from the account string to a numeric account id. News-type
 * library paging fetches a page of keys and then the entries for those keys. The new-follower and
 * follower counters are read from the account, recomputed in Java and written back.
 */
package cn.com.torbelor.weixin.service;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.weixin.common.AssembleNode;
import cn.com.torbelor.weixin.dao.WeixinCoreDao;
import cn.com.torbelor.weixin.entity.TSystemParamsBean;
import cn.com.torbelor.weixin.entity.TweixMap;
import cn.com.torbelor.weixin.entity.WeixinOauthRedirectBean;
import cn.com.torbelor.weixin.entity.WzMessageCategoryRef;

import com.sxit.entity.weixin.WzMessageLib;
import com.sxit.entity.weixin.WzWeixinAssemble;
import com.sxit.entity.weixin.WzWeixinMessage;
import com.sxit.entity.weixin.WzWeixinPlugin;
import com.sxit.entity.weixin.WzWeixinPublicAccount;
import com.sxit.entity.weixin.WzWeixinSubscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微信内核服务处理类
 */
public class WeixinEnginServiceImpl implements WeixinEnginService {

	private WeixinCoreDao weixinCoreDao;

	public WeixinCoreDao getWeixinCoreDao() {
		return weixinCoreDao;
	}

	public void setWeixinCoreDao(WeixinCoreDao weixinCoreDao) {
		this.weixinCoreDao = weixinCoreDao;
	}

	@Override
	public List<TSystemParamsBean> querySystemParams() {
		return weixinCoreDao.querySystemParamList();
	}

	@Override
	public List<TweixMap> queryTweixMap() {
		return weixinCoreDao.queryTweixMapList();
	}

	@Override
	public List<TweixMap> queryTweix(Map<String, String> map) {
		return weixinCoreDao.queryTweixMap(map);
	}

	@Override
	public List<AssembleNode> loadCustomMenuList(
			EnterpriseAccount enterpriseAccount) {
		return weixinCoreDao.loadCustomMenuList(enterpriseAccount);
	}

	@Override
	public void loadAssembleChildren(AssembleNode currentNode,
			EnterpriseAccount enterpriseAccount) {
		weixinCoreDao.loadAssembleChildren(currentNode, enterpriseAccount);
	}


	@Override
 	public List<WzWeixinMessage> loadInteractionAssemble(AssembleNode assembleNode) {
		
		return weixinCoreDao.loadInteractionAssemble(assembleNode);
	}

	@Override
	public List<WzWeixinPlugin> loadDatabasePluginList() {
		return weixinCoreDao.loadDatabasePluginList();
	}

	@Override
	public WzWeixinPublicAccount loadEnterpriseAccount(Map<String, String> map) {
		return weixinCoreDao.loadEnterpriseAccount(map);
	}

	@Override
	public List<WzMessageLib> queryMessageLib(String messageKey) {
		return weixinCoreDao.queryMessageLib(messageKey);
	}

	@Override
	public String addMessageLib(WzMessageLib messageLib) {
		return weixinCoreDao.addMessageLib(messageLib);
	}

	@Override
	public List<WzMessageLib> queryMessageLibById(Map<String, String> map) {
		return weixinCoreDao.queryMessageLibById(map);
	}

	@Override
	public List<WzMessageLib> queryMessageLibByType(Map<String, String> map) {
		return weixinCoreDao.queryMessageLibByType(map);
	}

	@Override
	public List<WzMessageLib> queryMessageLibById(Long id) {
		return weixinCoreDao.queryMessageLibById(id);
	}

	@Override
	public List<WzWeixinAssemble> loadAssembleByAccount(
			EnterpriseAccount enterpriseAccount) {
		return weixinCoreDao.loadAssembleByAccount(enterpriseAccount);
	}

	@Override
	public AssembleNode getPluginImplementation(String pluginName) {
		
		return weixinCoreDao.getPluginImplementation(pluginName);
	}

	@Override
	public WzWeixinPublicAccount searchWeixinPublicAccountByAccount(String account) {
		// A null account returns null without a DAO call, which also keeps the account.matches
		// call below from running on null.
		if(null==account){
			return null;
		}
		WzWeixinPublicAccount wzWeixinPublicAccount = weixinCoreDao.searchWeixinPublicAccountByAccount(account);
		// A match by account string wins; the id fallback runs only when that lookup found
		// nothing.
		if(wzWeixinPublicAccount!=null){
			return wzWeixinPublicAccount;
		}else if(account.matches("\\d{1,}")){
			Map<String, String> map = new HashMap<String,String>();
			map.put("accountId", account);
			wzWeixinPublicAccount = weixinCoreDao.loadEnterpriseAccount(map);
			return wzWeixinPublicAccount;
		}else{
			//查不出来
			return null;
		}
	}

	@Override
	public int updateMessageLib(WzMessageLib wzMessageLib) {
		return weixinCoreDao.updateMessageLib(wzMessageLib);
	}

	@Override
	public int delMessageLib(String ids) {
		return weixinCoreDao.delMessageLib(ids);
	}

	@Override
	public List<WzMessageLib> getMessageLibByType(String type, int firstResult,
			int maxResult) {
		// Starts empty, so a news request with no keys on the page returns an empty list rather
		// than null.
		List<WzMessageLib> libs = new ArrayList<WzMessageLib>();
		if("news".equals(type)){
			// For news, firstResult and maxResult page the list of keys, so maxResult limits how
			// many keys are passed on.
			List<String> keys = weixinCoreDao.getNewsMessageLibKey(firstResult, maxResult);
			// Skips the second query when the key page is null or empty.
			if(null!=keys&&keys.size()>0){
				libs = weixinCoreDao.getMessageLibByKey(keys);
			}
		}else{
			// Every other type, including null, is paged directly by the DAO.
			libs = weixinCoreDao.getMessageLibByType(type, firstResult, maxResult);
		}
		
		return libs;
	}

	@Override
	public int countMessageLibByType(String type) {
		return weixinCoreDao.countMessageLibByType(type);
	}

	@Override
	public AssembleNode loadPlugin(EnterpriseAccount enterpriseAccount,
			SystemMessage systemMessage) {
		return weixinCoreDao.loadPlugin(enterpriseAccount,systemMessage);
	}

	@Override
	public List<WeixinOauthRedirectBean> getOauthRedirect() {
		return weixinCoreDao.getOauthRedirect();
	}

	@Override
	public void addCategoryRef(WzMessageCategoryRef wzMessageCategoryRef) {
		weixinCoreDao.addCategoryRef(wzMessageCategoryRef);
	}

	@Override
	public int updateNewAdd(String accountId) {
		// Stays 0 when the account is missing or has no newAdd value, so the caller sees 0 rows
		// updated.
		int flag = 0;
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("accountId", accountId);
		WzWeixinPublicAccount enterpriseAccount = weixinCoreDao.loadEnterpriseAccount(paramMap);
		if(null!=enterpriseAccount&&null!=enterpriseAccount.getNewAdd()){
			Map<String,Object> parameMap = new HashMap<String,Object>();
			parameMap.put("accountId", accountId);
			// Read-modify-write: a stored newAdd of 41 is written back as 42.
			int newCount = enterpriseAccount.getNewAdd().intValue()+1;
			parameMap.put("newAdd", newCount);
			flag = weixinCoreDao.updateNewAdd(parameMap);
		}
		
		return flag;
	}

	@Override
	public int updateFollowersCount(String accountId, String event) {
		int flag = 0;
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("accountId", accountId);
		WzWeixinPublicAccount enterpriseAccount = weixinCoreDao.loadEnterpriseAccount(paramMap);
		// No update happens when the account or its follower count is absent; the method then
		// returns 0.
		if(null!=enterpriseAccount&&null!=enterpriseAccount.getFollowerscount()){
			// Unboxed; the null check above prevents a NullPointerException here.
			int newCount = enterpriseAccount.getFollowerscount();
			// subscribe adds one, so 10 becomes 11. unsubscribe subtracts one but never goes below
			// 0, so 0 stays 0. Any other event writes the count back unchanged.
			if("subscribe".equals(event)){
				newCount +=1;
			}else if("unsubscribe".equals(event)){
				if(newCount!=0){
					newCount -=1;
				}
			}
			// The update uses a separate Object-valued map holding accountId and the new
			// followersCount.
			Map<String,Object> parameMap = new HashMap<String,Object>();
			parameMap.put("accountId", accountId);
			parameMap.put("followersCount", newCount);
			flag = weixinCoreDao.updateFollowersCount(parameMap);
		}
		return flag;
	}

	@Override
	public void saveSubscribe(WzWeixinSubscribe subscribe) {
		weixinCoreDao.saveSubscribe(subscribe);
	}


}
