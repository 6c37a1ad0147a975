package com.ixrerix.familydoctor.doc.dao;

import com.ixrerix.familydoctor.doc.bean.ChoiceConditionBean;

/**
 * 常用条件表
 */
public interface ChoiceConditionDao extends DAO<ChoiceConditionBean> {
}
