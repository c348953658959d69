package cn.com.torbelor.weixin.service;

import com.sxit.entity.weixin.WzWeiXinMessageLog;
import com.sxit.entity.weixin.WzWeixinCustomerMenu;

import java.util.Map;

/**
 * Stores message logs and finds customer menus either by menu key or by URL parameters.
 */
public interface MessageLogService {

	/**
	 * 添加一条日志，同步返回日志，和自动生产的ID
	 * @param entity
	 * @return
	 */
	public WzWeiXinMessageLog save(WzWeiXinMessageLog entity);
	
	/**
	 * 更新一条日志
	 * @param entity
	 */
	public int update(WzWeiXinMessageLog entity);
	
	/**
	 * 根据menuKey获取对应的菜单
	 * @param key 
	 * @return
	 */
	public WzWeixinCustomerMenu getCustomerMenuByKey(String key);
	
	/**
	 * 根据URL获取对应的菜单信息
	 * @param map
	 * @return
	 */
	public WzWeixinCustomerMenu getCustomerMenuByUrl(Map<String,String> map);
}
