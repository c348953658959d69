package cn.com.torbelor.weixin.service;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.weixin.common.AssembleNode;
import cn.com.torbelor.weixin.entity.TSystemParamsBean;
import cn.com.torbelor.weixin.entity.TweixMap;
import cn.com.torbelor.weixin.entity.WeixinOauthRedirectBean;
import cn.com.torbelor.weixin.entity.WzMessageCategoryRef;

import com.sxit.entity.weixin.WzMessageLib;
import com.sxit.entity.weixin.WzWeixinAssemble;
import com.sxit.entity.weixin.WzWeixinMessage;
import com.sxit.entity.weixin.WzWeixinPlugin;
import com.sxit.entity.weixin.WzWeixinPublicAccount;
import com.sxit.entity.weixin.WzWeixinSubscribe;

import java.util.List;
import java.util.Map;

/**
 * Two overloads of queryMessageLibById exist, one taking a filter map and one taking a Long id. In
 * the implementation, searchWeixinPublicAccountByAccount retries an all-digit account as an
 * accountId. getMessageLibByType pages "news" by keys first. updateFollowersCount acts only on the
 * event strings "subscribe" and "unsubscribe". updateNewAdd and updateFollowersCount return 0 when
 * nothing is written.
 */
public interface WeixinEnginService {

	/**
	 * 获取系统参数
	 * 
	 * @return
	 */
	public List<TSystemParamsBean> querySystemParams();

	/**
	 * 获取地图信息列表
	 * 
	 * @return
	 */
	public List<TweixMap> queryTweixMap();

	/**
	 * 获取根据企业微信号拿到对应图片
	 * 
	 * @param map
	 * @return
	 */
	public List<TweixMap> queryTweix(Map<String, String> map);

	/**
	 * 根据公众号加载对应的Menu列表
	 * 
	 * @param enterpriseAccount
	 * @return
	 */
	public List<AssembleNode> loadCustomMenuList(EnterpriseAccount enterpriseAccount);

	/**
	 * 根据组装 及公众号对象，加载相应的多级组装树结构
	 * 
	 * @param currentNode
	 * @param enterpriseAccount
	 */
	public void loadAssembleChildren(AssembleNode currentNode, EnterpriseAccount enterpriseAccount);

	/**
	 * 根据组装 ，获取组装的信息
	 * 
	 * @param assemble
	 * @return
	 */
	public List<WzWeixinMessage> loadInteractionAssemble(AssembleNode assemble);

	/**
	 * 加载数据库中插件的列表
	 * 
	 * @return
	 */
	public List<WzWeixinPlugin> loadDatabasePluginList();

	/**
	 * 加载企业公众号
	 * 
	 * @param map
	 * @return
	 */
	public WzWeixinPublicAccount loadEnterpriseAccount(Map<String, String> map);

	/**
	 * 根据文字消息项名称查询文字消息库
	 * 
	 * @param name
	 * @return
	 */
	public List<WzMessageLib> queryMessageLib(String name);

	/**
	 * 添加一条回复内容
	 * 
	 * @param messageLib
	 * @return
	 */
	public String addMessageLib(WzMessageLib messageLib);

	/**
	 * 获取文字内容库
	 * 
	 * @param map
	 * @return
	 */
	public List<WzMessageLib> queryMessageLibById(Map<String, String> map);

	/**
	 * 根据消息类型和状态获取消息列表
	 * 
	 * @param map
	 * @return
	 */
	public List<WzMessageLib> queryMessageLibByType(Map<String, String> map);

	/**
	 * 根据消息ID，获取消息内容
	 * 
	 * @param id
	 * @return
	 */
	public List<WzMessageLib> queryMessageLibById(Long id);

	/**
	 * 根据企业公众号账号信息，获取组装列表
	 * 
	 * @param enterpriseAccount
	 * @return
	 */
	public List<WzWeixinAssemble> loadAssembleByAccount(EnterpriseAccount enterpriseAccount);

	/**
	 * 根据插件名，找到实现类
	 * 
	 * @param pluginName
	 * @return
	 */
	public AssembleNode getPluginImplementation(String pluginName);

	/**
	 * 通过公众号账号获取公众号信息
	 * 
	 * @param account
	 * @return
	 */
	public WzWeixinPublicAccount searchWeixinPublicAccountByAccount(String account);

	/**
	 * 更新一条MessageLib
	 * 
	 * @param wzMessageLib
	 * @return
	 */
	public int updateMessageLib(WzMessageLib wzMessageLib);

	/**
	 * 根据主键，删除一条内容库的
	 * 
	 * @param ids
	 */
	public int delMessageLib(String ids);

	/**
	 * 分页查询，根据类型
	 * 
	 * @param type
	 * @param firstResult
	 * @param maxResult
	 * @return
	 */
	public List<WzMessageLib> getMessageLibByType(String type, int firstResult, int maxResult);

	/**
	 * Counts the entries of one message type, to go with getMessageLibByType when working out page
	 * totals.
	 */
	public int countMessageLibByType(String type);

	/**
	 * 根据公众号和消息加载插件
	 * 
	 * @param enterpriseAccount
	 * @param message
	 * @return
	 */
	public AssembleNode loadPlugin(EnterpriseAccount enterpriseAccount, SystemMessage message);

	/**
	 * @return
	 */
	public List<WeixinOauthRedirectBean> getOauthRedirect();

	/**
	 * 直接加视频等关联
	 * 
	 * @param wzMessageCategoryRef
	 */
	public void addCategoryRef(WzMessageCategoryRef wzMessageCategoryRef);

	/**
	 * 更新新增关注用户数
	 * 
	 * @param accountId
	 * @return
	 */
	public int updateNewAdd(String accountId);

	/**
	 * 更新企业公众号的关注人数
	 * 
	 * @param accountId
	 * @param event
	 */
	public int updateFollowersCount(String accountId, String event);

	/**
	 * 保存关注列表.用作历史
	 * 
	 * @param wzWeixinSubscribe
	 */
	public void saveSubscribe(WzWeixinSubscribe wzWeixinSubscribe);

}
