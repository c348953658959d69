/*
 * Chooses which stored reply to send for this node's keyword, based on whether the WeChat user is
 * bound to a customer record and owns any rooms. The open id is resolved to customer auth records,
 * and the first record's GUID is used to look up rooms. The message key that results is passed to
 * the library query and the message engine.
 */
package cn.com.torbelor.weixin.plugin;

import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.weixin.common.AssembleNode;
import cn.com.torbelor.weixin.entity.CstAuth;
import cn.com.torbelor.weixin.message.MessageEngine;
import cn.com.torbelor.weixin.service.CustomerService;
import cn.com.torbelor.weixin.service.WeixinEnginService;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class YxCustomerPlugin extends AssembleNode {
	private static final Log LOG = LogFactory.getLog(YxCustomerPlugin.class);
	@Override
	public SystemMessage handle(SystemMessage message) {
		done();
		LOG.info("================property pay begin================");
		// 获取Spring的IOC容器
		WebApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
		// 从IOC容器中获取WeixinEnginService业务组件
		WeixinEnginService service = (WeixinEnginService) ctx
				.getBean("weixinEnginService");
		// A non-matching keyword and a missing open id both yield null, not a reply.
		if (!isCurrentKeyword(message)) {
			return null;
		}
		String openId = message.getWeixinUser().getOpenId();
		LOG.info("================the user openid is================"+openId);
		if(openId == null || "".equals(openId)){
			return null;
		}else{

			try {
				CustomerService csService = (CustomerService) ctx.getBean("customerService");
				List<CstAuth> cstAuthList = csService.getCustomerIdByWeixinId(openId);   //根据openId获取用户ID
				String messageKey = "";
				// Unbound users and bound users without rooms each get a fixed message key of
				// their own; only a user with at least one room gets this node's key.
				if(cstAuthList == null || cstAuthList.size() == 0){
					messageKey = "C500638C242AFE9FD8ED500415B8A699";    //用户未绑定
					LOG.info("================the openid had not bind================");
				}else{
					// Only the first auth record is used when several exist.
					long cstId = cstAuthList.get(0).getCstGUID();
					LOG.info("================当前用户cstGUID================"+cstId);
					List myList = csService.getMyRoomsByCstId(cstId);
					if(myList == null || myList.size() == 0){
						messageKey = "D500638C242AFE9FD8ED500415B8A688";   //用户不存在房间
						LOG.info("================the openid had not bind================");
					}else{
						messageKey = getMessageKey();
						LOG.info("================all right and go go go================");
					}
				}
				if(messageKey == null || "".equals(messageKey)){
					return null;
				}
				return MessageEngine.retriveMessage(service.queryMessageLib(messageKey));
			}catch (Exception e) {
				e.printStackTrace();
				LOG.error(this, e);
				return null;
			}
		}
	}

}
