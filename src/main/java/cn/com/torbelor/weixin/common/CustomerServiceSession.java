/*
 * Session for one user's conversation with a customer service agent, cached and expired through
 * AbstractUserSession. The two constructors that take an openId also use it as sessionId, so those
 * sessions are cached under the user's openId. The customerId-only constructor leaves sessionId at
 * its inherited default. The remaining fields are plain properties that callers set, including a
 * new-message flag and a numeric sessionType.
 */
package cn.com.torbelor.weixin.common;

public class CustomerServiceSession extends AbstractUserSession {

    private String openId;
    private Long   customerId;
    private String nickName;
    /**
     * A Long kept apart from the inherited String sessionId, which is the cache key; setting one
     * never changes the other.
     */
    private Long   newSessionId;
    private Long accountId;
    private String customerName;
    private int sessionType;
    //是否有新消息
    private boolean hasNewMessage;
    
    public CustomerServiceSession(Long customerId) {
    	this.customerId = customerId;
    }
    
    public CustomerServiceSession(String openId, Long customerId, Long accountId) {
    	this.openId = openId;
    	this.customerId = customerId;
    	this.accountId = accountId;
    	this.sessionId = openId;
    }
    
    /**
     * Same as the three-argument form, plus the nickname and customer name.
     */
    public CustomerServiceSession(String openId, Long customerId, String nickName, Long accountId, String customerName) {
        this.openId = openId;
        this.customerId = customerId;
        this.nickName = nickName;
        this.sessionId = openId;
        this.accountId = accountId;
        this.customerName = customerName;
    }

    public boolean isHasNewMessage() {
        return hasNewMessage;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Long getNewSessionId() {
        return newSessionId;
    }

    public void setNewSessionId(Long newSessionId) {
        this.newSessionId = newSessionId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getSessionType() {
		return sessionType;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

}
