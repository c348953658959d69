/*
 * Variant of WeixinEngine that overrides only the subscribe and unsubscribe handlers. One instance
 * is created when the class loads, and getInstance returns it.
 */
package cn.com.torbelor.weixin.common;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.message.EmptyMessage;
import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.entity.weixin.message.TextMessage;
import cn.com.torbelor.weixin.message.MessageEngine;

public class WeiboEngine extends WeixinEngine {
	protected static WeiboEngine engine = new WeiboEngine();
	
	protected WeiboEngine(){}

	public static WeiboEngine getInstance(){
		if(engine==null) engine = new WeiboEngine();
		return engine;
	}
	
	@Override
	protected SystemMessage handleSubscribeMessage(WeixinUserSession session,SystemMessage message){
		// Pops the session's node stack until one node is left, then loads that node's children
		// for the account.
		EnterpriseAccount enterpriseAccount = message.getEnterpriseAccount();
		while(session.getAssembleNode().size()>1) session.popAssembleNode();
		AssembleNode node = session.getCurrentAssembleNode();
		weixinService.loadAssembleChildren(node, enterpriseAccount);
		String backRootKeyword = enterpriseAccount.getBackRootKeyword();
		String welcomeKey = enterpriseAccount.getWelcomeKey();
		// A library message found through welcomeKey is returned as it is, skipping the text built
		// below.
		if (welcomeKey != null) {
			SystemMessage sm = MessageEngine.retriveMessage(weixinService.queryMessageLib(welcomeKey));
			if (sm != null) {
				return sm;
			}
		}
		TextMessage tm = (TextMessage) MessageEngine.generateResponseMessage(node);
		
		String welcome = enterpriseAccount.getDesc(); 
		// With no description, the greeting and account name are returned at once, without the
		// back-root hint. A description that starts with 欢迎 is used alone; any other description
		// follows the greeting on a new line.
		if(welcome == null) {
			tm.setContent("欢迎关注 " + enterpriseAccount.getAccountName());
			return tm;
		}
		welcome = welcome.trim();
		if (welcome.startsWith("欢迎")) {
			tm.setContent(welcome);
		} else {
			tm.setContent("欢迎关注 " +  enterpriseAccount.getAccountName() + "\n" + welcome);
		}
		
		if(backRootKeyword!=null && !backRootKeyword.isEmpty()){
			tm.setContent(tm.getContent()+"\n(输入 "+backRootKeyword+" 返回主菜单)");
		}

		return tm;		
	}
	
	@Override
	protected SystemMessage handleUnsubscribeMessage(WeixinUserSession session,SystemMessage message){
		return new EmptyMessage();		
	}

}
