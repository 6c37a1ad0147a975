package com.ixrerix.familydoctor.doc.dao;

import com.ixrerix.familydoctor.doc.bean.SignContractInfoBean;

/**
 * 常住居民签约数据表
 */
public interface SignContractInfoDao extends DAO<SignContractInfoBean> {
}
