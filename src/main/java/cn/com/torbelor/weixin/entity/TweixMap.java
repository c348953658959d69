/*
 * Holds one local map location as a serializable bean: an id, the arercode value, x and y
 * coordinates kept as strings, an address, a remark, a name and an image reference, plus a
 * distance. Neither constructor sets distance, so it stays 0.0 until setDistance is called.
 */
package cn.com.torbelor.weixin.entity;

import java.io.Serializable;

/**
 * 本地地图
 * 
 */
public class TweixMap implements Serializable{

	private Long mapid;
	/**
	 * Set only by the eight-argument constructor or its setter; the four-argument constructor
	 * leaves it null.
	 */
	private String arercode;
	
	/**
	 * Coordinates are stored as text, so any distance calculation must parse them first.
	 */
	private String x;
	private String y;
	private String address;
	private String remark;
	private String ctName;
	private String locationImage;
	
	//如果开启了定位功能，我们可以通过微信传递个坐标计算与个坐标的距离
	private double distance;
	
	/**
	 * Leaves every reference field null and distance at 0.0, so bean-style population through
	 * setters can follow.
	 */
	public TweixMap() {}
	
	/**
	 * Fills only id, coordinates and address; arercode, remark, ctName and locationImage stay
	 * null.
	 */
	public TweixMap(Long mapid, String x, String y, String address) {
		this.mapid = mapid;
		this.x = x;
		this.y = y;
		this.address = address;
	}
	
	
	/**
	 * Sets every stored field except distance, which is filled separately once a distance has been
	 * computed.
	 */
	public TweixMap(Long mapid, String arercode, String x, String y, String address, String remark, String ctName, String locationImage) {
		this.mapid = mapid;
		this.arercode = arercode;
		this.x = x;
		this.y = y;
		this.address = address;
		this.remark = remark;
		this.ctName = ctName;
		this.locationImage = locationImage;
	}
	

	public Long getMapid() {
		return mapid;
	}

	public void setMapid(Long mapid) {
		this.mapid = mapid;
	}

	/**
	 * @return the arercode
	 */
	public String getArercode() {
		return arercode;
	}

	/**
	 * @param arercode the arercode to set
	 */
	public void setArercode(String arercode) {
		this.arercode = arercode;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return the ctName
	 */
	public String getCtName() {
		return ctName;
	}

	/**
	 * @param ctName the ctName to set
	 */
	public void setCtName(String ctName) {
		this.ctName = ctName;
	}

	/**
	 * @return the locationImage
	 */
	public String getLocationImage() {
		return locationImage;
	}

	/**
	 * @param locationImage the locationImage to set
	 */
	public void setLocationImage(String locationImage) {
		this.locationImage = locationImage;
	}

	/**
	 * @return the distance
	 */
	public double getDistance() {
		return distance;
	}

	/**
	 * @param distance the distance to set
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}
	
	
	
	
}
