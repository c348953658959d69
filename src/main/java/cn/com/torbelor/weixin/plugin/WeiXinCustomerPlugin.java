/*
 * Plugin node that consumes an incoming message, marks itself done and replies with an empty
 * message; it never asks the chain to return to the root.
 */
package cn.com.torbelor.weixin.plugin;

import cn.com.torbelor.entity.weixin.message.EmptyMessage;
import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.weixin.common.AssembleNode;
import cn.com.torbelor.weixin.rmi.RmiParam;

/**
 * 微信消息分类
 */
public class WeiXinCustomerPlugin extends AssembleNode {
	
	private boolean isHasEnterEof = false;
	
	private int bizType = RmiParam.BIZ_TYPE_WEIXIN;

	@Override
	public SystemMessage handle(SystemMessage message) {
		// A null message gets an empty reply without the node being marked done.
		if (null == message) {
			return new EmptyMessage();
		}

		done();
		return new EmptyMessage();
	}

	@Override
	public boolean shouldBackToRoot(SystemMessage message) {
		return false;
	}
}
