package com.ixrerix.familydoctor.doc.dao;

import com.ixrerix.familydoctor.doc.bean.UserBean;

/**
 * 医生账号表
 */
public interface UserDao extends DAO<UserBean.DataBean> {
}
