package com.ixrerix.familydoctor.doc.dao;

import com.ixrerix.familydoctor.doc.bean.ResidentInfoBean;

/**
 * 常住居民信息表
 */
public interface ResidentInfoDao extends DAO<ResidentInfoBean> {
}
