/*
 * Answers a subscription made through a QR code with the stored reply for this node's message key.
 * The service bean comes from the Spring web context, and the message engine turns the fetched
 * library entries into the reply.
 */
package cn.com.torbelor.weixin.plugin;

import cn.com.torbelor.entity.weixin.message.EventMessage;
import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.weixin.common.AssembleNode;
import cn.com.torbelor.weixin.message.MessageEngine;
import cn.com.torbelor.weixin.service.WeixinEnginService;

import com.sxit.entity.weixin.WzMessageLib;

import java.util.List;

import org.springframework.web.context.ContextLoader;

public class SubscribeQrCodePlugin extends AssembleNode {

	@Override
	public SystemMessage handle(SystemMessage systemMessage) {
		done();
		// The cast assumes the incoming message is an event; any other SystemMessage type throws
		// ClassCastException here.
		EventMessage eventMessage = (EventMessage) systemMessage;
		WeixinEnginService service = (WeixinEnginService) ContextLoader
				.getCurrentWebApplicationContext().getBean(
						"weixinEnginService");
		List<WzMessageLib> list = service.queryMessageLib(getMessageKey());
		return MessageEngine.retriveMessage(list);
	}
}
