/*
 * Location message with fixed type code 6. Coordinates, scale and label are kept as strings
 * exactly as set, so a caller needing numbers must parse them itself, for example with
 * Double.parseDouble, and handle null or bad text.
 */
package cn.com.torbelor.entity.weixin.message;

/**
 * 位置消息
 */
public class LocationsMessage extends SystemMessage {

	private static final long serialVersionUID = 1L;
	private String locationX;
	private String locationY;
	private String scale;
	private String label;

	public String getLocationX() {
		return locationX;
	}

	public void setLocationX(String locationX) {
		this.locationX = locationX;
	}

	public String getLocationY() {
		return locationY;
	}

	public void setLocationY(String locationY) {
		this.locationY = locationY;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int getType() {
		return 6;
	}

}
