/*
 * One page of the follower list: total, count for this page, raw data and nextOpenid, plus Bean's
 * error fields.
 */
package cn.com.torbelor.entity.weixin.spi;

/**
 * 关注用户列表的一页
 */
public class UserListBean extends Bean {

	private static final long serialVersionUID = 1L;
	private int total;
	private int count;
	/**
	 * data is an untyped Object, so readers must cast it to whatever structure was stored.
	 */
	private Object data;
	private String nextOpenid;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getNextOpenid() {
		return nextOpenid;
	}

	public void setNextOpenid(String nextOpenid) {
		this.nextOpenid = nextOpenid;
	}

}
