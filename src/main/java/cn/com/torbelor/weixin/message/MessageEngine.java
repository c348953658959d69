/*
 * Wraps a ProfileStrategy to parse and render messages, and offers static builders that turn
 * stored data into SystemMessage objects. The two instance conversions return null when the input
 * or the strategy is null, and otherwise delegate. generateResponseMessage builds a numbered text
 * menu from an AssembleNode's children. retriveMessage picks a builder from the first template's
 * type string, and only the news type uses the whole list, one article per template.
 */
package cn.com.torbelor.weixin.message;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.message.ImageMessage;
import cn.com.torbelor.entity.weixin.message.ImageTextMessage;
import cn.com.torbelor.entity.weixin.message.ImageTextMessageItem;
import cn.com.torbelor.entity.weixin.message.MusicMessage;
import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.entity.weixin.message.TextMessage;
import cn.com.torbelor.entity.weixin.message.VoiceMessage;
import cn.com.torbelor.weixin.common.AssembleNode;

import com.sxit.entity.weixin.WzMessageLib;

import java.util.List;
import java.util.Set;

/**
 * 微信消息模板解析引擎
 */
public class MessageEngine {
	
	/**
	 * A null strategy is allowed, and both conversion methods then return null.
	 */
	private ProfileStrategy strategy = null ;
	
	/**
	 * 构造方法，给解析引擎指定解析策略
	 * @param strategy 解析引擎
	 */
	public MessageEngine( ProfileStrategy strategy ){
		this.strategy = strategy ;
	}
	
	/**
	 * 将指定的消息内容转换成系统对象
	 * @param s 消息内容
	 * @return
	 */
	public SystemMessage parseMessage( String s ){
		if( s == null || strategy == null ) return null ;
		return strategy.parseMessage(s);
	}
	
	/**
	 * Returns null for any account; no strategy is chosen here.
	 */
	public ProfileStrategy matchProfileStrategy( EnterpriseAccount e ){
		return null ;
	}
	
	/**
	 * 将系统消息对象转换成微信消息内容
	 * @param s 指定的系统对象
	 * @return
	 */
	public String convertToMessageString( SystemMessage s ){
		if( s == null || strategy == null ) return null ;
		return strategy.convertToMessageString(s);
	}
	
	/**
	 * 根据装配结点生成一条系统消息对象
	 * @param t 指定的装配结点数据
	 * @return
	 */
	public static SystemMessage generateResponseMessage( AssembleNode t ){
		// Both the node and its welcome message must be non-null, since the builder cannot start
		// from null. An empty welcome message gets no leading newline.
		StringBuilder builder = new StringBuilder(t.getWelcomeMessage());
		if(builder.length() > 0) builder.append("\n");
		builder.append("请输入序号选择：\n");
		Set<AssembleNode> children = t.getChildren();
		// Numbering starts at 1 and follows the set's iteration order: children A and B give
		// "【1】A\n【2】B\n".
		int index = 1 ;
		for( AssembleNode child : children ){
			builder.append("【").append(index++).append("】").append(child.getTitle()).append("\n");
		}
		// The message has no user or account set; JSONStrategy reads both, so the caller must fill
		// them before rendering.
		TextMessage textMessage = new TextMessage();
		textMessage.setContent(builder.toString());
		return textMessage;
	}
	
	/**
	 * 根据微信消息模板生成对应的消息结构
	 * @param datas 指定的微信消息模板数据
	 * @return
	 */
	public static SystemMessage retriveMessage( List<WzMessageLib> datas ){
		// A null or empty list yields null.
		if( null == datas || datas.size() == 0 ) return null ;
		WzMessageLib t = datas.get(0);
		// Types match exact, case-sensitive strings, and the video branch expects the spelling
		// "vedio"; unknown or null types yield null.
		if(t.getType() == null) return null ;
		if("text".equals(t.getType())){
			return retriveTextMessage(t);
		}else if("image".equals(t.getType())){
			return retriveImageMessage(t);
		}else if("voice".equals(t.getType())){
			return retriveVoiceMessage(t);
		}else if("vedio".equals(t.getType())){
			return retriveVedioMessage(t);
		}else if("music".equals(t.getType())){
			return retriveMusicMessage(t);
		}else if("news".equals(t.getType())){
			// Only news passes the whole list; every other type uses just the first template.
			return retriveNewsMessage(datas);
		}
		return null ;
	}
	
	/**
	 * 获取本类型消息
	 * @param t 微信消息模板数据
	 * @return
	 */
	static SystemMessage retriveTextMessage( WzMessageLib t ){
		TextMessage tm = new TextMessage();
		tm.setContent(t.getContent());
		return tm;
	}
	
	/**
	 * 获取本类型消息
	 * @param t 微信消息模板数据
	 * @return
	 */
	static SystemMessage retriveImageMessage( WzMessageLib t ){
		ImageMessage im = new ImageMessage();
		im.setPicUrl(t.getPicUrl());
		return im ;
	}
	
	/**
	 * 获取本类型消息
	 * @param t 微信消息模板数据
	 * @return
	 */
	static SystemMessage retriveVoiceMessage( WzMessageLib t ){
		// Returns an empty voice message; no template fields are copied.
		return new VoiceMessage();
	}
	
	/**
	 * 获取本类型消息
	 * @param t 微信消息模板数据
	 * @return
	 */
	static SystemMessage retriveVedioMessage( WzMessageLib t ){
		//暂不支持视频消息
		return null ;
	}
	
	/**
	 * 获取本类型消息
	 * @param t 微信消息模板数据
	 * @return
	 */
	static SystemMessage retriveMusicMessage( WzMessageLib t ){
		// Returns an empty music message; no template fields are copied.
		return new MusicMessage();
	}

	/**
	 * 获取本类型消息
	 * @param datas 微信消息模板数据
	 * @return
	 */
	static SystemMessage retriveNewsMessage( List<WzMessageLib> datas ){
		ImageTextMessage im = new ImageTextMessage();
		// Each template becomes one article in list order, whatever its own type field holds.
		for(WzMessageLib t : datas){
			ImageTextMessageItem i = new ImageTextMessageItem();
			i.setPciUrl(t.getPicUrl());
			i.setUrl(t.getUrl());
			i.setTitle(t.getTitle());
			i.setDescription(t.getDescription());
			im.addItem(i);
		}
		return im;
	}
}
