/*
 * Forwards message-log saves, log updates and customer-menu lookups by key or by URL parameters
 * straight to the injected MessageLogDao, adding no logic of its own. The DAO arrives through
 * setMessageLogDao and must be set before any other method is called.
 */
package cn.com.torbelor.weixin.service;

import cn.com.torbelor.weixin.dao.MessageLogDao;

import com.sxit.entity.weixin.WzWeiXinMessageLog;
import com.sxit.entity.weixin.WzWeixinCustomerMenu;

import java.util.Map;

public class MessageLogServiceImpl implements MessageLogService {

	private MessageLogDao messageLogDao;
	
	public MessageLogDao getMessageLogDao() {
		return messageLogDao;
	}

	public void setMessageLogDao(MessageLogDao messageLogDao) {
		this.messageLogDao = messageLogDao;
	}

	@Override
	public WzWeiXinMessageLog save(WzWeiXinMessageLog entity) {
		
		return messageLogDao.save(entity);
	}

	@Override
	public int update(WzWeiXinMessageLog entity) {
		
		return messageLogDao.update(entity);
	}

	@Override
	public WzWeixinCustomerMenu getCustomerMenuByKey(String key) {
		
		return messageLogDao.getCustomerMenuByKey(key);
	}

	@Override
	public WzWeixinCustomerMenu getCustomerMenuByUrl(Map<String, String> map) {
		
		return  messageLogDao.getCustomerMenuByUrl(map);
	}
}
