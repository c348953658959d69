/*
 * Singleton lookup of a registered plugin by key. Each call fetches the weixinEnginService bean
 * from the current Spring web context, loads the whole plugin list and scans it in order.
 */
package cn.com.torbelor.weixin.system;

import cn.com.torbelor.weixin.service.WeixinEnginService;

import com.sxit.entity.weixin.WzWeixinPlugin;

import java.util.List;

import org.springframework.web.context.ContextLoader;

/**
 * 按插件 key 查找插件注册表（wz_weixin_plugin）中的插件
 */
public class PluginLoader {

	private static PluginLoader instance = new PluginLoader();

	public static PluginLoader getInstance() {
		return instance;
	}

	/**
	 * 未注册的 key 返回 null
	 */
	public WzWeixinPlugin findPluginByKey(String key) {
		if (key == null) {
			return null;
		}
		// Needs a running web application context; outside one, getCurrentWebApplicationContext
		// returns null and this line throws.
		WeixinEnginService service = (WeixinEnginService) ContextLoader.getCurrentWebApplicationContext()
				.getBean("weixinEnginService");
		List<WzWeixinPlugin> plugins = service.loadDatabasePluginList();
		if (plugins != null) {
			for (WzWeixinPlugin plugin : plugins) {
				// The non-null key is on the left of equals, so plugins with a null key never
				// match; when keys repeat, the first match wins.
				if (key.equals(plugin.getPluginKey())) {
					return plugin;
				}
			}
		}
		return null;
	}
}
