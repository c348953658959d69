/*
 * Base session state kept in the shared Cache under its sessionId. active refreshes lastActiveTime
 * and re-stores the whole session with a lifetime of timeout seconds, converted to milliseconds.
 * destroy removes that entry, and isExpire judges age from lastActiveTime alone.
 */
package cn.com.torbelor.weixin.common;

import cn.com.torbelor.entity.weixin.common.CommonBean;
import cn.com.torbelor.weixin.cache.Cache;

public abstract class AbstractUserSession extends CommonBean implements
        UserSession {

    private static final long serialVersionUID = 6484003952000139052L;
    protected boolean done = false;
    protected long lastActiveTime = System.currentTimeMillis();
    protected String sessionId = "";
    /**
     * Seconds; active multiplies by 1000 for the cache, so 7200 becomes 7200000.
     */
    protected long timeout = 7200; // 会话过期时间 默认 7200秒

    public AbstractUserSession(){
        
    }
    
    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public void active() {
        lastActiveTime = System.currentTimeMillis();
        Cache cache = Cache.getInstance();
        cache.set(this.getSessionId(), this, timeout * 1000);
    }

    @Override
    public boolean isExpire() {
        long curr = System.currentTimeMillis();
        long duration = curr - this.lastActiveTime;
        // Whole seconds are compared with a strict greater-than. With the default 7200, an idle
        // 7200999 ms gives 7200 and is not expired, while 7201000 ms gives 7201 and is expired.
        return (duration / 1000) > this.timeout;
    }

    @Override
    public void destroy() {
        Cache cache = Cache.getInstance();
        cache.delete(sessionId);
    }

    public void done() {
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void setTimeout(long sec) {
        this.timeout = sec;
    }

}
