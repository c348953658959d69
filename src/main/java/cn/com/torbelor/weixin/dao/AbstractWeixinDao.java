/*
 * Base class for the data-access classes: it wraps one Spring iBATIS SqlMapClientTemplate with
 * thin insert, update, delete, list, count and existence helpers keyed by statement id. Subclasses
 * reach the same template through getSqlClient or these helpers, so setSqlClient must run before
 * any call.
 */
package cn.com.torbelor.weixin.dao;

import cn.com.torbelor.common.dao.BasicDao;

import java.util.List;

import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class AbstractWeixinDao implements BasicDao {
    /**
     * Shared by every subclass; set once by injection through setSqlClient.
     */
    protected SqlMapClientTemplate sqlClient;

    /**
     * 获取统计表数量
     *
     * @param tableName 表名
     * @return
     */
    public int getSingleTabTotal(String tableName) {
        // The statement must yield an Integer, which is cast and unboxed to the int count.
        return (Integer) sqlClient.queryForObject("common.getSingleTabTotal", tableName);
    }

    public String getSingleTabSeq(String tableName) {
        return (String) sqlClient.queryForObject("common.getSingleTabSeq", tableName);
    }

    public SqlMapClientTemplate getSqlClient() {
        return sqlClient;
    }

    public void setSqlClient(SqlMapClientTemplate sqlClient) {
        this.sqlClient = sqlClient;
    }

    /**
     * Returns whatever the insert statement yields, usually the generated key, so callers cast it
     * to the type that statement produces.
     */
    public Object iinsert(String key, Object obj) {
        return sqlClient.insert(key, obj);
    }

    public Object iupdate(String key, Object obj) {
        return sqlClient.update(key, obj);
    }

    public int idelete(String key, Object obj) {
        return sqlClient.delete(key, obj);
    }

    public List queryForList(String key) {
        return sqlClient.queryForList(key);
    }

    public List queryForList(String key, Object obj) {
        return sqlClient.queryForList(key, obj);
    }

    public boolean iisExists(String key, Object obj) {
        // Runs the full list query; true for one row or more, false for a null or empty list.
        List list = sqlClient.queryForList(key, obj);
        if (list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }


}
