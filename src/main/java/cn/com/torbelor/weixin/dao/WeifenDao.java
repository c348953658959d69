/*
 * Reads, saves and updates fan records of a public account keyed by openId, and pages and counts
 * fan lists. saveOrUpdateWeifen ties the parts together: isExists decides whether updateByOpenId
 * or save runs.
 */
package cn.com.torbelor.weixin.dao;

import com.sxit.entity.weixin.WzWeixinWeiFen;

import java.util.List;
import java.util.Map;

public class WeifenDao extends AbstractWeixinDao {

    /**
     * 通过微信公众号的用户openId获取微粉信息
     *
     * @param openId
     * @return
     */
    public WzWeixinWeiFen getWeifenByOpenId(String openId) {
        return (WzWeixinWeiFen) this.getSqlClient().queryForObject(
                "weixin.getWeifenByOpenId", openId);
    }

    /**
     * 通过微信公众号的用户openId和公众号ID获取微粉信息
     *
     * @param params
     * @return
     */
    public WzWeixinWeiFen getWeifenByOpenIdAndPublicAccount(
            Map<String, String> params) {
        return (WzWeixinWeiFen) this.getSqlClient().queryForObject(
                "weixin.getWeifenByOpenIdAndPublicAccount", params);
    }

    /**
     * 保存或者更新
     *
     * @param weifen
     * @return
     */
    public int saveOrUpdateWeifen(WzWeixinWeiFen weifen) {
        // The existence check and the write are separate statements, so the row may change between
        // them.
        if (this.isExists(weifen)) {
            return this.updateByOpenId(weifen);
        } else {
            // save always returns its argument, so the insert branch reports 1; the update branch
            // reports the row count.
            return this.save(weifen) != null ? 1 : 0;
        }
    }

    /**
     * 保存一条用户微信微粉
     *
     * @param weifen
     * @return
     */
    public WzWeixinWeiFen save(WzWeixinWeiFen weifen) {
        // Only a Long key is copied into weifenId; any other result leaves the id unchanged.
        Object id = this.getSqlClient().insert("weixin.saveWeifen", weifen);
        if (id instanceof Long) {
            weifen.setWeifenId((Long) id);
        }
        return weifen;
    }

    /**
     * 更新一条微信微粉数据
     *
     * @param weifen
     * @return
     */
    public int update(WzWeixinWeiFen weifen) {
        return this.getSqlClient().update("weixin.updateWeifen", weifen);
    }

    /**
     * 通过OpenId和公众号ID更新微粉用户
     *
     * @param weifen
     * @return
     */
    public int updateByOpenId(WzWeixinWeiFen weifen) {
        // Matches by openId and public account id, unlike update, which uses updateWeifen.
        return this.getSqlClient().update("weixin.updateWeifenByOpenId", weifen);
    }

    /**
     * 分页查询微粉列表
     */
    public List<WzWeixinWeiFen> getFansList(Map<String, String> dataMap,
                                            int offset, int pageSize) {
        // offset is the number of rows skipped and pageSize the most rows returned, e.g. offset 20
        // and pageSize 10 give rows 21 to 30.
        return super.getSqlClient().queryForList("weixin.getWeifenList",
                dataMap, offset, pageSize);
    }

    /**
     * 统计微粉数量
     */
    public Integer countFansList(Map<String, String> dataMap) {
        return (Integer) super.getSqlClient().queryForObject(
                "weixin.countWeifenList", dataMap);
    }

    /**
     * 判断微粉用户是否存在
     *
     * @param weifen
     * @return
     */
    public boolean isExists(WzWeixinWeiFen weifen) {
        Object obj = this.getSqlClient()
                .queryForObject("weixin.existsWeifen", weifen);
        // A non-Integer result, such as null when no row comes back, counts as not existing.
        if (obj instanceof Integer) {
            return ((Integer) obj).intValue() > 0;
        } else {
            return false;
        }
    }
}
