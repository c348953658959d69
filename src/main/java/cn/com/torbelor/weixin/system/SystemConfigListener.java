/*
 * Runs once at web application startup. It looks up weixinEnginService in the Spring context,
 * reads every system parameter row and copies each named row into the SystemConfig singleton.
 * contextDestroyed leaves SystemConfig unchanged.
 */
package cn.com.torbelor.weixin.system;

import cn.com.torbelor.weixin.entity.TSystemParamsBean;
import cn.com.torbelor.weixin.service.WeixinEnginService;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 启动时把系统参数（t_system_params）读入 SystemConfig，名称转为小写
 */
public class SystemConfigListener implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent event) {
		// getRequiredWebApplicationContext throws IllegalStateException when no Spring root
		// context exists yet, so Spring's context must be loaded first.
		WeixinEnginService service = (WeixinEnginService) WebApplicationContextUtils
				.getRequiredWebApplicationContext(event.getServletContext()).getBean("weixinEnginService");
		for (TSystemParamsBean bean : service.querySystemParams()) {
			if (bean.getParamsName() != null) {
				// setConfig removes the name when the value is null, so such rows leave no entry.
				SystemConfig.getInstance().setConfig(bean.getParamsName().toLowerCase(), bean.getParamsValue());
			}
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
	}
}
