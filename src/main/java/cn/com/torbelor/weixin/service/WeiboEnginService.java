/*
 * Declares queries for enterprise accounts and for message UIDs selected by a caller-filled
 * parameter map.
 */
package cn.com.torbelor.weixin.service;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;

import java.util.HashMap;
import java.util.List;

public interface WeiboEnginService {

	//查找
	List<EnterpriseAccount> searchSomeIdByWeibo(); 
	
	String getlastMsgUid(HashMap<String, Object> paramsMap);
	
	String whetherLastMsgUid(HashMap<String, Object> paramsMap);
}
