package cn.com.torbelor.weixin.service;

import com.sxit.entity.weixin.WzWeixinWeiFen;

import java.util.List;
import java.util.Map;

/**
 * 微友服务类
 * 
 */
public interface WeifenService {

	/**
	 * 根据openId获取微友对象
	 * 
	 * @param openId
	 * @return
	 */
	public WzWeixinWeiFen getWeifenByOpenId(String openId);

	/**
	 * The map carries both the openId and the public account, so the same openId can be told apart
	 * across accounts.
	 */
	public WzWeixinWeiFen getWeifenByOpenIdAndPublicAccount(Map<String, String> map);
	
	/**
	 * 当微友添加、修改的时候，调用这个方法，系统会先查询对应的openid是否存在-存在则 为修改 ，不存在则为添加
	 * 
	 * @param wzWeixinWeiFen
	 * @return
	 */
	public int saveOrUpdateWeifen(WzWeixinWeiFen wzWeixinWeiFen);
	/**
	 * save returns the stored entity; update and updateByOpenId return the DAO's int result.
	 */
	public WzWeixinWeiFen save(WzWeixinWeiFen wzWeixinWeiFen);
	public int update(WzWeixinWeiFen wzWeixinWeiFen);
	public int updateByOpenId(WzWeixinWeiFen wzWeixinWeiFen);
	
	/**
	 * 不确定因素，确认分页查询多个数据并且带有在某个数据之后
	 * @param map
	 * @param firstResult
	 * @param maxResult
	 * @return
	 */
	public List<WzWeixinWeiFen> getFansList(Map<String,String> map,int firstResult, int maxResult);
	/**
	 * Takes the same filter map as getFansList, so paging can report a total.
	 */
	public Integer countFansList(Map<String, String> map);
}
