package cn.com.torbelor.common.dao;

/**
 * DAO 标记接口
 */
public interface BasicDao {
}
