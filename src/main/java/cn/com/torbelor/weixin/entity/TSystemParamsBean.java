/*
 * One name/value row of system parameters. SystemConfigListener skips rows whose name is null and
 * lower-cases the name before storing it in SystemConfig.
 */
package cn.com.torbelor.weixin.entity;

import java.io.Serializable;

/**
 * 系统参数（t_system_params）
 */
public class TSystemParamsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String paramsName;
	private String paramsValue;

	public String getParamsName() {
		return paramsName;
	}

	public void setParamsName(String paramsName) {
		this.paramsName = paramsName;
	}

	public String getParamsValue() {
		return paramsValue;
	}

	public void setParamsValue(String paramsValue) {
		this.paramsValue = paramsValue;
	}

}
