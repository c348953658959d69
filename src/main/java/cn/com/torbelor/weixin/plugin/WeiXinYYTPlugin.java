/*
 * Answers a location message with the nearest business halls. Stored hall records are ranked by
 * distance from the user's coordinates, and up to two of them become news entries that link to the
 * map page; the message engine then assembles the reply. Any other message type gets the stored
 * library reply for this node's message key instead, and the node is not marked done on that path.
 */
package cn.com.torbelor.weixin.plugin;

import cn.com.torbelor.entity.weixin.message.LocationsMessage;
import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.weixin.activity.Common;
import cn.com.torbelor.weixin.common.AssembleNode;
import cn.com.torbelor.weixin.entity.TweixMap;
import cn.com.torbelor.weixin.message.MessageEngine;
import cn.com.torbelor.weixin.service.MapDistance;
import cn.com.torbelor.weixin.service.WeixinEnginService;

import com.sxit.entity.weixin.WzMessageLib;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.web.context.ContextLoader;

public class WeiXinYYTPlugin extends AssembleNode {
	
	private static final long serialVersionUID = -8343636449661443862L;
	private static Logger logger = Logger.getLogger(WeiXinYYTPlugin.class);

	@Override
	public SystemMessage handle(SystemMessage message) {
		WeixinEnginService service = (WeixinEnginService) ContextLoader
				.getCurrentWebApplicationContext().getBean(
						"weixinEnginService");
		if (message instanceof LocationsMessage) {
			LocationsMessage loc = (LocationsMessage) message;
			// Entries 0 and 1 are taken as the two nearest halls; fewer stored halls give fewer
			// entries.
			List<TweixMap> listmap = MapDistance.pointsDistanceShortest(service.queryTweixMap(), loc.getLocationX(), loc.getLocationY());
			int j = 0;
			List<WzMessageLib> msgList = new ArrayList<WzMessageLib>();
			String ctName  = "";
			// Every map link and the header picture are built under the base path from
			// Common.getWxpath().
			String wxpath = Common.getWxpath();
			String url = "";
			// the two nearest halls, the first one also gets a header entry
			for (int i = 0; i <=1 && i < listmap.size(); i++) {
				TweixMap tweixCt = listmap.get(i);
				// This title is built for every hall; for the nearest one it is overwritten below
				// with the marked variant.
				ctName = tweixCt.getCtName()+"\n";
				ctName += " 营业时间（"+tweixCt.getRemark()+"）\n";
				ctName += " 地址："+tweixCt.getAddress();
				String mapid = tweixCt.getMapid() + "";
				// The nearest hall yields two entries: a header with its location picture, then
				// its own item titled with the "最近" marker. With two halls the reply therefore
				// holds three entries.
				if (i == 0) {
					ctName = "最近-> "+tweixCt.getCtName()+"\n";
					ctName += " 营业时间（"+tweixCt.getRemark()+"）\n";
					ctName += " 地址："+tweixCt.getAddress();
					WzMessageLib msg0 = new WzMessageLib();
					// The map link carries the user's coordinates as origin, the hall's as
					// destination and the hall's map id, e.g.
					// origin=30.1,120.2&destination=30.3,120.4&mapid=7.
					url = wxpath+"/weixin/wxmap.action?origin="+loc.getLocationX()+","+loc.getLocationY()+"&destination="+tweixCt.getX()+","+tweixCt.getY()+"&mapid="+mapid;
					msg0.setUrl(url);
					logger.info("Url:++++++++++++"+url);
					msg0.setPicUrl(wxpath+tweixCt.getLocationImage());
					logger.info("picUrl:----------"+wxpath+tweixCt.getLocationImage());
					msg0.setType("news");
					msg0.setTitle("距您最近的营业厅：");
					msgList.add(msg0);
				} 
				WzMessageLib msg1 = new WzMessageLib();
				msg1.setTitle(ctName);
				// The same link is rebuilt for each hall's own entry, so the header and the
				// nearest hall's item open the same map page.
				url = wxpath+"/weixin/wxmap.action?origin="+loc.getLocationX()+","+loc.getLocationY()+"&destination="+tweixCt.getX()+","+tweixCt.getY()+"&mapid="+mapid;
				msg1.setUrl(url);
				msg1.setType("news");
				msgList.add(msg1);
				j++;
			}
			done();
			return MessageEngine.retriveMessage(msgList);
		}
		// Non-location messages fall through to the keyword reply.
		List<WzMessageLib> list = service.queryMessageLib(getMessageKey());
		return MessageEngine.retriveMessage(list);
	}
}
