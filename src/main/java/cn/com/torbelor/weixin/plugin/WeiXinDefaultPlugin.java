/*
 * Default reply plugin: it loads the library entries for this node's message key, prefixes their
 * picture and link paths with the configured file path, marks the node done and lets the message
 * engine build the reply. It never returns to the root.
 */
package cn.com.torbelor.weixin.plugin;

import cn.com.torbelor.entity.weixin.message.EmptyMessage;
import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.weixin.activity.Common;
import cn.com.torbelor.weixin.common.AssembleNode;
import cn.com.torbelor.weixin.message.MessageEngine;
import cn.com.torbelor.weixin.service.WeixinEnginService;

import com.sxit.entity.weixin.WzMessageLib;

import java.util.List;

import org.springframework.web.context.ContextLoader;

public class WeiXinDefaultPlugin extends AssembleNode {

	private static final long serialVersionUID = 4079865632138694715L;

	@Override
	public SystemMessage handle(SystemMessage systemMessage) {
		if (null == systemMessage) {
			return new EmptyMessage();
		}
		WeixinEnginService service = (WeixinEnginService) ContextLoader
				.getCurrentWebApplicationContext().getBean(
						"weixinEnginService");
		List<WzMessageLib> list = service.queryMessageLib(getMessageKey());
		String filepath = Common.getFilepath();
		for (WzMessageLib messageLib : list) {
			// A null path becomes an empty string and an empty path stays empty, so only stored
			// paths get the prefix; e.g. "a.jpg" under a file path "/files/" becomes
			// "/files/a.jpg".
			String picUrl = messageLib.getPicUrl()==null?"":messageLib.getPicUrl();
			String url = messageLib.getUrl()==null?"":messageLib.getUrl();
			if(!"".equals(picUrl)){
				picUrl = filepath+picUrl;
			}
			if(!"".equals(url)){
				url = filepath+url;
			}
			// The entries returned by the service are changed in place before they are handed to
			// the message engine.
			messageLib.setPicUrl(picUrl);
			messageLib.setUrl(url);
		}
		done();
		return MessageEngine.retriveMessage(list);
	}

	@Override
	public boolean shouldBackToRoot(SystemMessage systemMessage) {
		return false;
	}

}
