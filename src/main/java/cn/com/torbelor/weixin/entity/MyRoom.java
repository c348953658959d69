/*
 * A room belonging to a customer, as listed by CustomerServiceImpl.getMyRoomsByCstId. roomId is a
 * boxed Long and can be null, while cstGUID is a primitive long that reads 0 until set.
 */
package cn.com.torbelor.weixin.entity;

import java.io.Serializable;

/**
 * 客户的房间
 */
public class MyRoom implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long roomId;
	private long cstGUID;
	private String roomName;

	public Long getRoomId() {
		return roomId;
	}

	public void setRoomId(Long roomId) {
		this.roomId = roomId;
	}

	public long getCstGUID() {
		return cstGUID;
	}

	public void setCstGUID(long cstGUID) {
		this.cstGUID = cstGUID;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

}
