/*
 * Contract for sessions that can expire, be destroyed and take a timeout in seconds.
 */
package cn.com.torbelor.weixin.common;

import java.io.Serializable;

public interface UserSession extends Serializable{
	
	public abstract boolean isExpire();
	
	public abstract void destroy();
	
	public abstract void setTimeout(long sec);
	
}
