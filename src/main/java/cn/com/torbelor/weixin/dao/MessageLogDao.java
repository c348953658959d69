/*
 * Saves and updates WeChat message log rows and finds custom menus by key, by URL or by account
 * id, all through the shared template. getCustomerMenuByUrl uses getCustomerMenuByAccountId to
 * break ties when several menus share a URL.
 */
package cn.com.torbelor.weixin.dao;

import com.sxit.entity.weixin.WzWeiXinMessageLog;
import com.sxit.entity.weixin.WzWeixinCustomerMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageLogDao extends AbstractWeixinDao {

    /**
     * 保存一条微信消息记录
     *
     * @param log
     * @return
     */
    public WzWeiXinMessageLog save(WzWeiXinMessageLog log) {
        // The insert yields the generated key; only a Long is copied into the log, as text, so 42L
        // becomes "42". Any other result leaves logId as it was, and the same object is returned.
        Object o = this.getSqlClient().insert("messageLog.saveMessageLog", log);
        if (o instanceof Long) {
            log.setLogId(((Long) o) + "");
        }
        return log;
    }

    /**
     * 更新一条微信消息日志
     *
     * @param log
     * @return
     */
    public int update(WzWeiXinMessageLog log) {
        return this.getSqlClient().update("messageLog.updateMessageLog", log);
    }

    /**
     * 根据菜单关键字查找微菜单
     */
    public WzWeixinCustomerMenu getCustomerMenuByKey(String msgKey) {
        // Gives null when no menu has this key.
        return (WzWeixinCustomerMenu) this.getSqlClient().queryForObject("messageLog.getCustomerMenuByKey", msgKey);
    }

    /**
     * 根据菜单URL查询用户自定义微菜单
     *
     * @param dataMap 存储的参数,accountId公众号ID
     * @return
     */
    public WzWeixinCustomerMenu getCustomerMenuByUrl(Map<String, String> dataMap) {
        // Stays null for a null or empty result, so callers get null when no menu matches the URL.
        WzWeixinCustomerMenu menu = null;
        List<WzWeixinCustomerMenu> listMenus = getSqlClient().queryForList("messageLog.getCustomerMenuByUrl", dataMap);
        //如果返回一条数据直接返回第一条
        if (listMenus != null && listMenus.size() == 1) {
            menu = listMenus.get(0);
        } else if (listMenus != null && listMenus.size() > 1) {
        	// Menus whose parentId is not -1 are preferred; the first of them wins.
        	List<WzWeixinCustomerMenu> resultMenus = new ArrayList<WzWeixinCustomerMenu>();
        	//从根目录中筛选出普通菜单
        	for (WzWeixinCustomerMenu m: listMenus) {
        		if (m.getParentId() != -1) {
        			resultMenus.add(m);
        		}
        	}
        	// Reached only when every match has parentId -1; dataMap must then hold accountId for
        	// the account-wide lookup.
        	if (resultMenus == null || resultMenus.size() <= 0) {
                List<WzWeixinCustomerMenu> listCustomerMenus = this.getCustomerMenuByAccountId(dataMap.get("accountId"));
    	        for (WzWeixinCustomerMenu m : listMenus) {
                    int haveSonMenu = 0;
                    //筛选出没有子菜单的菜单，如果没有找到则返回第一条数据
                    for(WzWeixinCustomerMenu customerMenu : listCustomerMenus) {
                        if (customerMenu.getParentId() == (m.getMenuId())) {
                            haveSonMenu++;
                        }
                    }
                    if (haveSonMenu == 0) {
                        resultMenus.add(m);
                    }
                }
                // Example: matches A (id 5) and B (id 9), both with parentId -1, and one account
                // menu with parentId 5; A has a child, so B is chosen. If every match has
                // children, the first match is used.
                if (resultMenus == null || resultMenus.size() <= 0) {
                    menu = listMenus.get(0);
                } else {
                    menu = resultMenus.get(0);
                }
        	} else {
        		menu = resultMenus.get(0);
        	}
            
        }
        return menu;
    }

    /**
     * 根据AccountId查找自定义菜单列表
     *
     * @param accountId
     * @return
     */
    public List<WzWeixinCustomerMenu> getCustomerMenuByAccountId(String accountId) {
        return this.getSqlClient().queryForList("messageLog.getCustomerMenuByAccountId", accountId);
    }


}
