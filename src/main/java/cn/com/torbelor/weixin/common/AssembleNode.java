/*
 * A node of a user's menu tree that doubles as the default business plugin. It holds a trigger
 * keyword, a message key, plugin settings and parent and child links. handle first checks
 * isCurrentKeyword, which compares event keys directly and splits the keyword into terms for text.
 * It then has MessageEngine build the reply from the message-library rows that weixinEnginService
 * returns for messageKey. createTextMessage and createImageTextMessage turn library rows into text
 * or picture-and-text replies.
 */
package cn.com.torbelor.weixin.common;

import cn.com.torbelor.entity.weixin.common.BusinessPlugin;
import cn.com.torbelor.entity.weixin.common.CommonBean;
import cn.com.torbelor.entity.weixin.message.EmptyMessage;
import cn.com.torbelor.entity.weixin.message.EventMessage;
import cn.com.torbelor.entity.weixin.message.ImageTextMessage;
import cn.com.torbelor.entity.weixin.message.ImageTextMessageItem;
import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.entity.weixin.message.TextMessage;
import cn.com.torbelor.weixin.message.MessageEngine;
import cn.com.torbelor.weixin.service.WeixinEnginService;

import com.sxit.entity.weixin.Param;
import com.sxit.entity.weixin.WzWeixinMessage;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.wltea.analyzer.lucene.IKAnalyzer;

public class AssembleNode extends CommonBean implements BusinessPlugin{	
	private static final long serialVersionUID = 5023886738830110766L;
	private String assembleKeyword = "";
	private String title = "";
	private String welcomeMessage = "";
	private AssembleNode parent = null;
	/**
	 * Insertion-ordered and free of duplicates, so children keep the order in which addChild
	 * received them.
	 */
	private Set<AssembleNode> children = new LinkedHashSet<AssembleNode>(10);
	private boolean done = false;
	private WeixinUserSession session = null;
	private String pluginKey;
	private String pluginParam;
	private String messageKey;
	private String url; // 第三方链接
	private boolean firstHandle = true; // 是否为第一次处理
	
	public void done(){
		this.done = true;
	}
	
	public boolean isDone(){
		return this.done;
	}
	
	/**
	 * 处理信息，返回结果
	 * 仅处理当前业务的关键字传递消息库中对应的消息，提取出消息库中对应的消息内容作为结果
	 * @param message 会话用户发来的信息
	 * @return 处理结果
	 */
    public SystemMessage handle(SystemMessage message) {
        // The service bean is looked up again on every call.
        ApplicationContext applicationContext = ContextLoader
                .getCurrentWebApplicationContext();
        WeixinEnginService weixinEnginService = (WeixinEnginService) applicationContext
                .getBean("weixinEnginService");
        // A message that does not name this node gets null instead of a reply.
        if (!this.isCurrentKeyword(message)) {
            return null;
        }

        return MessageEngine.retriveMessage(weixinEnginService
                .queryMessageLib(this.getMessageKey()));
    }
	
    public List<Param> getAvailableParams() {
        return new ArrayList<Param>();
    }
	
    /**
     * A single row with null or blank content becomes an EmptyMessage. Otherwise each row's
     * content, followed by a newline, is placed ahead of the text MessageEngine generates for this
     * node, so rows "a" and "b" give "a\nb\n" plus that text. An empty list gives just the
     * generated text.
     */
    protected SystemMessage createTextMessage(List<WzWeixinMessage> msgList) {
        if (msgList.size() == 1) {
            String msg = msgList.get(0).getContent();
            if (msg == null || msg.trim().equals("")) {
                return new EmptyMessage();
            }
        }

        // 记录下所有消息值
        StringBuilder append = new StringBuilder();
        for (WzWeixinMessage wms : msgList) {
            append.append(wms.getContent()).append("\n"); // 处理换行
        }

        // Relies on generateResponseMessage returning a TextMessage for this node; any other type
        // would throw ClassCastException.
        TextMessage tm = (TextMessage) MessageEngine.generateResponseMessage(this);
        tm.setContent(append.toString() + tm.getContent());

        return tm;
    }

	/**
	 * 建立图文消息
	 * @param msgList
	 * @return 图文消息
	 */
	protected SystemMessage createImageTextMessage(List<WzWeixinMessage> msgList){
		// One item per row, in list order, with the row's content used as the description.
		ImageTextMessage message = new ImageTextMessage();
		for(WzWeixinMessage imt:msgList){
			ImageTextMessageItem item = new ImageTextMessageItem();
			item.setTitle(imt.getTitle());
			item.setPciUrl(imt.getPicUrl());
			item.setUrl(imt.getUrl());
			item.setDescription(imt.getContent());
			message.addItem(item);
		}		
		return message;
	}
	
    /**
     * 传递过来的消息是否符合当前节点的启动关键字
     * 
     * @param message
     * @return true-发送过来的信息为当前节点的启动KEY，false-不匹配
     */
	public boolean isCurrentKeyword(SystemMessage message){
        // Non-text messages match only as events: type 9 when its event key equals
        // assembleKeyword, and type 11 when its event key equals url. Any other type gives false.
        if (message.getType() != 1) {
            // 事件消息
            if (message.getType() == 9) {
                String eventKey = ((EventMessage) message).getEventKey();
                if (eventKey != null && eventKey.equals(assembleKeyword)) {
                    return true;
                }
            } else if (message.getType() == 11) {
                String eventKey = ((EventMessage) message).getEventKey();
                if (eventKey != null && eventKey.equals(this.url)) {
                    return true;
                }
            }
            return false;
        }

        boolean result = false;
        String content = ((TextMessage) message).getContent();

        // IKAnalyzer 为lucene的中文分词工具
        Analyzer analyzer = new IKAnalyzer(true);
        // The node's keyword, not the message, is split into terms by IKAnalyzer in smart mode,
        // and the lower-cased message must equal one whole term. If the keyword splits into terms
        // A and B, a message of A or of B matches, while the full keyword matches only when the
        // analyzer keeps it as one term.
        StringReader reader = new StringReader(this.assembleKeyword);

        TokenStream ts = null;
        try {
            ts = analyzer.tokenStream("", reader);
            CharTermAttribute term = ts
                    .getAttribute(CharTermAttribute.class);
            // 遍历分词数据
            while (ts.incrementToken()) {
                if (term.toString().equals(content.toLowerCase())) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            // An analyzer error is printed and leaves the result false unless a term had already
            // matched.
            e.printStackTrace();
        } finally {
            reader.close();
            analyzer.close();
        }

        return result;
    }

	
	/**
	 * 传递过来的消息是否为返回到根节点的关键字
	 * @param message
	 * @return true-返回到根节点，false-不返回到根节点
	 */
	public boolean shouldBackToRoot(SystemMessage message){
		// True only for a text message whose content exactly equals the account's back-root
		// keyword, with no trimming or case folding.
		if(message.getType()!=1) return false;
		String content = ((TextMessage)message).getContent();
		if(content.equals(message.getEnterpriseAccount().getBackRootKeyword())) return true;
		return false;
	}

	public String getAssembleKeyword() {
		return assembleKeyword;
	}

	public void setAssembleKeyword(String assembleKeyword) {
		this.assembleKeyword = assembleKeyword;
	}

	public String getPluginKey() {
		return pluginKey;
	}

	public void setPluginKey(String pluginKey) {
		this.pluginKey = pluginKey;
	}

	public String getPluginParam() {
		return pluginParam;
	}

	public void setPluginParam(String pluginParam) {
		this.pluginParam = pluginParam;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWelcomeMessage() {
		return welcomeMessage;
	}

	public void setWelcomeMessage(String welcomeMessage) {
		this.welcomeMessage = welcomeMessage;
	}

	public AssembleNode getParent() {
		return parent;
	}

	public void setParent(AssembleNode parent) {
		this.parent = parent;
	}

	public Set<AssembleNode> getChildren() {
		return children;
	}

	/**
	 * Null is ignored; otherwise the link is set both ways, so the child's parent becomes this
	 * node.
	 */
	public void addChild(AssembleNode node) {
		if(node != null) {
			children.add(node);
			node.setParent(this);
		}
	}

	public WeixinUserSession getSession() {
		return session;
	}

	public void setSession(WeixinUserSession session) {
		this.session = session;
	}
	
	/**
	 * Returns true on the first call only and false on every later call, because every call clears
	 * the flag.
	 */
	public boolean isFirstHandle() {
	    if(this.firstHandle) {
	        this.firstHandle = false;
	        return true;
	    }
	    
	    this.firstHandle = false;
	    return this.firstHandle;
	}

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

	
}
