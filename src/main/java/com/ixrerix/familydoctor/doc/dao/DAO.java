package com.ixrerix.familydoctor.doc.dao;

import java.io.Serializable;
import java.util.List;

/**
 * 单表的增删改查，T 为用 @TableName、@Column 标注的实体
 */
public interface DAO<T> {

    boolean insert(T bean);

    /**
     * 更新 column 等于 value 的行
     */
    boolean update(T bean, String column, Object value);

    /**
     * 清空表
     */
    boolean delete();

    boolean delete(String whereClause, String... whereArgs);

    boolean deleteById(Serializable id, String column);

    List<T> findAll();

    /**
     * @param selection where 之后的条件，可带 order by、limit
     */
    List<T> findPart(String selection, String[] selectionArgs);

    List<T> findPart(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy);

    /**
     * 执行完整的查询语句
     */
    List<T> findPart1(String sql, String[] selectionArgs);

    /**
     * 执行 select count(*) 语句
     */
    int getCount(String sql, String[] selectionArgs);

    T getById(String column, Object value);

    /**
     * 是否有符合条件的行
     */
    boolean getTab(String selection, String[] selectionArgs);
}
