/*
 * Incoming event notification whose type code comes from the event name rather than being fixed,
 * so one class covers subscribe, menu, scan and mass-send events. The other fields carry
 * event-specific data: eventKey and ticket, and msgId, status and four counts for a mass-send
 * result.
 */
package cn.com.torbelor.entity.weixin.message;

/**
 * 事件消息，类型码由 Event 决定（不区分大小写）
 */
public class EventMessage extends SystemMessage {

	private static final long serialVersionUID = 1L;
	private String event;
	private String eventKey;
	private String ticket;
	/**
	 * msgId is an int here, while MessageSendAllBean keeps its msgId as a String.
	 */
	private int msgId;
	private String status;
	private int totalCount;
	private int filterCount;
	private int sendCount;
	private int errorCount;

	@Override
	public int getType() {
		// Checks run in order and ignore case, so "Subscribe" and "SUBSCRIBE" both give 7.
		// equalsIgnoreCase returns false for a null event, so an unset event reaches the final
		// return.
		if ("subscribe".equalsIgnoreCase(event)) return 7;
		if ("unsubscribe".equalsIgnoreCase(event)) return 8;
		if ("CLICK".equalsIgnoreCase(event)) return 9;
		if ("VIEW".equalsIgnoreCase(event)) return 11;
		if ("SCAN".equalsIgnoreCase(event)) return 12;
		if ("MASSSENDJOBFINISH".equalsIgnoreCase(event)) return 13;
		// Any event name not listed above, including null, gets 6.
		return 6;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getEventKey() {
		return eventKey;
	}

	public void setEventKey(String eventKey) {
		this.eventKey = eventKey;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getFilterCount() {
		return filterCount;
	}

	public void setFilterCount(int filterCount) {
		this.filterCount = filterCount;
	}

	public int getSendCount() {
		return sendCount;
	}

	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}
}
