package com.ixrerix.familydoctor.doc.dao;

import com.ixrerix.familydoctor.doc.bean.TeamInfoBean;

/**
 * 团队信息表
 */
public interface TeamInfoDao extends DAO<TeamInfoBean> {
}
