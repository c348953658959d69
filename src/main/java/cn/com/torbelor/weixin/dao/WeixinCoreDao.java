/*
 * Backs the WeChat core: it reads system parameters, plugins and public accounts, and turns
 * assemble and custom-menu rows into AssembleNode objects. The node class comes from
 * getPluginImplementation, which looks up the plugin key in PluginLoader and falls back to a plain
 * AssembleNode. Each node is marked with a type attribute, 0 for assembles and 1 for menus, and
 * loadInteractionAssemble later reads that attribute to choose the query key. The message library
 * has add, update, delete, paged search and count methods, plus follower counters and subscribe
 * logs. Several methods catch exceptions, print the trace and return null or a partial list.
 */
package cn.com.torbelor.weixin.dao;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.message.EventMessage;
import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.weixin.common.AssembleNode;
import cn.com.torbelor.weixin.entity.TSystemParamsBean;
import cn.com.torbelor.weixin.entity.TweixMap;
import cn.com.torbelor.weixin.entity.WeixinOauthRedirectBean;
import cn.com.torbelor.weixin.entity.WzMessageCategoryRef;
import cn.com.torbelor.weixin.system.PluginLoader;

import com.sxit.entity.weixin.WzMessageLib;
import com.sxit.entity.weixin.WzWeixinAssemble;
import com.sxit.entity.weixin.WzWeixinCustomerMenu;
import com.sxit.entity.weixin.WzWeixinMessage;
import com.sxit.entity.weixin.WzWeixinPlugin;
import com.sxit.entity.weixin.WzWeixinPublicAccount;
import com.sxit.entity.weixin.WzWeixinSubscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微信Dao
 */
public class WeixinCoreDao extends AbstractWeixinDao {

    public List<TSystemParamsBean> querySystemParamList() {
        return this.getSqlClient().queryForList("weixin.querySystemParamList");
    }

    public List<TweixMap> queryTweixMapList() {
        return this.getSqlClient().queryForList("weixin.queryweixinMapList");
    }

    public List<TweixMap> queryTweixMap(Map<String, String> dataMap) {
        return this.getSqlClient().queryForList("weixin.queryweixinMap", dataMap);
    }


    /**
     * 加载数据库中的插件列表
     *
     * @return
     */
    public List<WzWeixinPlugin> loadDatabasePluginList() {
        // Stays null when the query throws, so callers must handle null as well as an empty list.
        List<WzWeixinPlugin> datas = null;
        try {
            datas = this.getSqlClient().queryForList("weixin.queryWeixinPluginList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * 添加插件信息
     *
     * @param plugin
     */
    public void addWeixinPluginInfo(WzWeixinPlugin plugin) {
        this.getSqlClient().insert("weixin.addWeixinPluginInfo", plugin);
    }

    /**
     * 更新插件信息
     *
     * @param plugin
     */
    public void updateWeixinPluginInfo(WzWeixinPlugin plugin) {
        this.getSqlClient().update("weixin.updateWeixinPluginInfo", plugin);
    }

    /**
     * 删除插件信息
     *
     * @param pluginKeyMap
     */
    public void delWeixinPluginInfo(Map<String, String> pluginKeyMap) {
        this.getSqlClient().delete("weixin.delWeixinPluginInfo", pluginKeyMap);
    }


    /**
     * 查询公众账号信息
     *
     * @return
     */
    public WzWeixinPublicAccount getWeixinPublicAccount(Map<String, String> dataMap) {
        WzWeixinPublicAccount account = null;
        try {
            // Null both when no row matches and when the query fails.
            account = (WzWeixinPublicAccount) this.getSqlClient()
                    .queryForObject("weixin.queryPublicAccountById", dataMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return account;
    }

    /**
     * 查询交互元素(菜单或者元素)
     *
     * @return
     */
    public List<WzWeixinMessage> loadInteractionAssemble(AssembleNode assemble) {
        Map<String, String> dataMap = new HashMap<String, String>();
        List<WzWeixinMessage> decomposeList = null;
        try {
            // A missing or empty type skips the query and returns null.
            if (assemble.getAttribute("type") != null && !assemble.getAttribute("type").equals("")) {
                // Type 0, set by loadAssembleChildren and loadPlugin, looks messages up by
                // assembleId; type 1, set by loadCustomMenuList, looks them up by menuId. Any
                // other number runs loadMessage with an empty map, and text that is not a number
                // is caught and gives null.
                if (Long.parseLong(assemble.getAttribute("type")) == 0) {
                    dataMap.put("assembleId", assemble.getId() + "");
                } else if (Long.parseLong(assemble.getAttribute("type")) == 1) {
                    dataMap.put("menuId", assemble.getId() + "");
                }
                decomposeList = this.getSqlClient().queryForList("weixin.loadMessage", dataMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decomposeList;
    }

    /**
     * 根据公众号查询用户自定义菜单列表
     *
     * @return
     */
    public List<AssembleNode> loadCustomMenuList(EnterpriseAccount account) {
        // Always returns a list: a null account or a failed query gives an empty list, and a
        // failure inside the loop keeps the nodes built so far.
        List<AssembleNode> nodeList = new ArrayList<AssembleNode>();
        List<WzWeixinCustomerMenu> customerMenuList = null;
        Map<String, String> dataMap = new HashMap<String, String>();
        try {
            dataMap.put("accountId", account.getId() + "");
            customerMenuList = this.getSqlClient()
                    .queryForList("weixin.loadWeixinCustomerMenu", dataMap);
            AssembleNode node = null;
            for (WzWeixinCustomerMenu customerMenu : customerMenuList) {
                // 消息类别 0消息 1菜单
                node = this
                        .getPluginImplementation(customerMenu.getPluginKey());
                // Copies each menu row onto a node whose class follows the menu's plugin key.
                node.setId(customerMenu.getMenuId());
                node.setAssembleKeyword(customerMenu.getMsgKey());// 菜单关键字keyword
                node.setTitle(customerMenu.getName());// 菜单名称name
                node.setPluginKey(customerMenu.getPluginKey());
                node.setPluginParam(customerMenu.getPluginParams());
                node.setMessageKey(customerMenu.getMessageKey());
                node.setUrl(customerMenu.getUrl());
                // Type 1 makes loadInteractionAssemble look messages up by menuId.
                node.setAttribute("type", 1L);
                node.setAttribute("instructionType",
                        customerMenu.getInstructionType());
                nodeList.add(node);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nodeList;
    }

    /**
     * 根据公众号查询组建列表
     *
     * @return
     */
    public List<WzWeixinAssemble> loadAssembleByAccount(EnterpriseAccount account) {
        List<WzWeixinAssemble> assembles = null;
        // A null account gives an empty list instead of a query.
        if (account == null) {
            assembles = new ArrayList<WzWeixinAssemble>(0);
        } else {

            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("accountId", String.valueOf(account.getId()));
            dataMap.put("type", String.valueOf(account.getType()));
            assembles = this.queryForList("weixin.loadAssemleByAccount", dataMap);
        }
        return assembles;
    }

    /**
     * 加载子交互元素(菜单或消息)
     *
     * @return
     */
    public void loadAssembleChildren(AssembleNode parentAssemble,
                                     EnterpriseAccount account) {
        // Replaces the children of parentAssemble with the assembles stored under its id for this
        // account and account type; parent id -1 selects the top level.
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("accountId", account.getId() + "");
        if (parentAssemble.getId() == -1) {
            dataMap.put("parentId", "-1");
        } else {
            dataMap.put("parentId", parentAssemble.getId() + "");
        }
        dataMap.put("type", String.valueOf(account.getType()));
        List<WzWeixinAssemble> assembles = this.queryForList("weixin.loadChildAssemle", dataMap);
        // Clearing first means repeated calls replace the children rather than add duplicates.
        parentAssemble.getChildren().clear();

        for (WzWeixinAssemble assemble : assembles) {
            AssembleNode node = this.getPluginImplementation(assemble.getPluginKey());
            node.setId(assemble.getAssembleId());
            node.setAssembleKeyword(assemble.getMsgKey());// 菜单关键字keyword
            node.setTitle(assemble.getName());// 菜单名称name
            // Each child links back to its parent, giving a two-way tree.
            node.setParent(parentAssemble);
            node.setPluginKey(assemble.getPluginKey());
            node.setPluginParam(assemble.getPluginParams());
            node.setMessageKey(assemble.getMessageKey());
            // Type 0 makes loadInteractionAssemble look messages up by assembleId.
            node.setAttribute("type", 0L);
            node.setAttribute("instructionType", assemble.getInstructionType());
            parentAssemble.addChild(node);
        }
    }

    /**
     * 根据事件类型加载插件信息
     *
     * @param account
     * @param message
     * @return
     */
    public AssembleNode loadPlugin(EnterpriseAccount account, SystemMessage message) {
        // The message must be an EventMessage; any other SystemMessage makes this cast throw.
        EventMessage eventMsg = ((EventMessage) message);
        Map<String, String> dataMap = new HashMap<String, String>();
        String keyWord = eventMsg.getEventKey();
        // 扫描二维码事件的关键字带 qrscene_ 前缀
        if (eventMsg.getType() == 12) {
            keyWord = "qrscene_" + keyWord;
        }
        dataMap.put("keyWord", keyWord);
        // Looks the assemble up by the event key alone, not by account.
        WzWeixinAssemble assemble = (WzWeixinAssemble) this.getSqlClient().queryForObject("weixin.loadAssemleByKey", dataMap);
        System.out.println("ea=============================== " + account.getPluginKey());
        if (assemble == null) {
            System.out.println("as is null==========");
            // With no match, a blank assemble is used, so the node's id, keyword, title and
            // message key come from an empty object.
            assemble = new WzWeixinAssemble();
        }
        System.out.println("as messagekey=============== " + assemble.getMessageKey());
        // The node class and plugin key come from the account, not from the assemble row.
        AssembleNode node = this.getPluginImplementation(account
                .getPluginKey());
        node.setId(assemble.getAssembleId());
        node.setAssembleKeyword(assemble.getMsgKey());// 菜单关键字keyword
        node.setTitle(assemble.getName());// 菜单名称name
        node.setParent(null);
        node.setPluginKey(account.getPluginKey());
        node.setPluginParam(assemble.getPluginParams());
        node.setMessageKey(assemble.getMessageKey());
        node.setAttribute("type", 0L);
        return node;
    }

    /**
     * 获取插件的实现(AssembleNode节点)
     *
     * @param pluginKey
     * @return
     */
    public AssembleNode getPluginImplementation(String pluginKey) {
        // Resolves the plugin key through the PluginLoader singleton, which must already hold the
        // plugins.
        WzWeixinPlugin plugin = PluginLoader.getInstance()
                .findPluginByKey(pluginKey);
        AssembleNode pluginImpl = null;
        try {
            // The named class needs a public no-argument constructor and must extend AssembleNode.
            // An unknown key, a missing class or a wrong type throws here and is caught below.
            Class<?> pluginClazz = Class.forName(plugin.getPluginClass());
            pluginImpl = (AssembleNode) pluginClazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback so callers always get a usable node, one with no plugin behaviour of its
            // own.
            pluginImpl = new AssembleNode();
        }
        return pluginImpl;
    }


    /**
     * 加载当前的企业号
     *
     * @param params
     * @return
     */
    public WzWeixinPublicAccount loadEnterpriseAccount(Map<String, String> params) {
        return (WzWeixinPublicAccount) this.getSqlClient().queryForObject(
                "weixin.searchWeixinPublicAccountById", params);
    }


    /**
     * 查询消息库的Bean
     *
     * @param id
     * @return
     */
    public List<WzMessageLib> queryMessageLib(String messageKey) {
        // Goes through the base queryForList with messageKey as the parameter.
        return this.queryForList("weixin.queryMessageLib", messageKey);
    }


    /**
     * 根据ID查询消息库
     *
     * @param id
     * @return
     */
    public List<WzMessageLib> queryMessageLibById(Long id) {
        return this.queryForList("weixin.queryMessageLibById", id);
    }


    /**
     * 查询消息库的Bean
     *
     * @param map
     * @return
     */
    public List<WzMessageLib> queryMessageLibByType(Map<String, String> map) {
        // Null when the search throws.
        List<WzMessageLib> messageLibs = null;
        try {
            messageLibs = this.queryForList("weixin.searchMessageLib", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageLibs;
    }

    /**
     * 查询消息库的Bean
     *
     * @param params
     * @return
     */
    public List<WzMessageLib> queryMessageLibById(Map<String, String> params) {
        List<WzMessageLib> messageLibs = null;
        try {
            // Runs the same searchMessageLib statement as queryMessageLibByType.
            messageLibs = this.queryForList("weixin.searchMessageLib", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageLibs;
    }

    /**
     * 添加消息库
     *
     * @param messageLib
     * @return
     */
    public String addMessageLib(WzMessageLib messageLib) {
        // The insert result must be an Integer; it is turned into text, so 15 becomes "15" and a
        // null key becomes "null".
        return ((Integer) this.iinsert("weixin.addMessageLib", messageLib))
                + "";
    }

    /**
     * 通过公众号的接入账号查询公众号
     *
     * @param account
     * @return
     */
    public WzWeixinPublicAccount searchWeixinPublicAccountByAccount(
            String account) {
        return (WzWeixinPublicAccount) this.getSqlClient().queryForObject(
                "weixin.searchWeixinPublicAccountByAccount", account);
    }

    /**
     * 把消息内容放到数据库
     *
     * @param messageLib
     * @return
     */
    public int updateMessageLib(WzMessageLib messageLib) {
        // iupdate returns the boxed row count, which is unboxed here.
        return (Integer) super.iupdate("weixin.updateMessageLib", messageLib);
    }

    /**
     * 删除内容
     *
     * @param ids 逗号分隔的消息ID
     * @return
     */
    public int delMessageLib(String ids) {

        // Example: "3,7" becomes ["3","7"] under messageId; trailing empty parts are dropped by
        // split.
        String[] id = ids.split(",");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("messageId", id);
        return super.idelete("weixin.delMessageLib", params);
    }

    /**
     * 按类型分页查询消息库
     */
    public List<WzMessageLib> getMessageLibByType(String messageType, int start,
                                                  int count) {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("type", messageType);

        // start is the number of rows skipped and count the most rows returned.
        return super.getSqlClient().queryForList("weixin.searchMessageLib",
                dataMap, start, count);
    }

    /**
     * 按类型统计消息库数量
     */
    public int countMessageLibByType(String messageType) {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("type", messageType);
        // The count statement must yield an Integer for the unboxing to work.
        return (Integer) super.getSqlClient().queryForObject(
                "weixin.countMessageLibByType", dataMap);
    }


    /**
     * 根据消息库中的key遍历消息
     *
     * @param messageKeyList
     * @return
     */
    public List<WzMessageLib> getMessageLibByKey(List<String> messageKeyList) {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // The whole key list is passed as one parameter named keyList.
        dataMap.put("keyList", messageKeyList);

        return super.getSqlClient().queryForList(
                "weixin.getMessageLibListByKey", dataMap);
    }

    /**
     * 根据消息的类型获取所有的news消息
     *
     * @param start
     * @param count
     * @return
     */
    public List<String> getNewsMessageLibKey(int start, int count) {

        // The message type is fixed to "news"; start and count page the keys as in
        // getMessageLibByType.
        return super.getSqlClient().queryForList("weixin.getNewsMessageLibKeys",
                "news", start, count);
    }

    /**
     * 返回自定义鉴权跳转链接
     *
     * @return
     */
    public List<WeixinOauthRedirectBean> getOauthRedirect() {
        return super.getSqlClient()
                .queryForList("weixin.queryOauthRedirect");
    }

    /**
     * 添加消息各个模块的对应关系
     *
     * @param wzMessageCategoryRef
     */
    public void addCategoryRef(WzMessageCategoryRef wzMessageCategoryRef) {

        super.getSqlClient().insert("weixin.addCategoryRef",
                wzMessageCategoryRef);
    }

    /**
     * 微信接口关注用户新增数量
     *
     * @return
     */
    public int updateNewAdd(Map<String, Object> paramsMap) {
        return super.getSqlClient().update("weixin.updateNewAdd", paramsMap);
    }

    /**
     * 微信接口用户更新数量
     *
     * @return
     */
    public int updateFollowersCount(Map<String, Object> paramsMap) {
        return super.getSqlClient().update("weixin.updateFollowersCount",
                paramsMap);
    }

    /**
     * 存储一条微信的订阅日志
     *
     * @param subscribe
     */
    public void saveSubscribe(WzWeixinSubscribe subscribe) {
        super.getSqlClient().insert("weixin.saveSubscribe", subscribe);
    }

}
