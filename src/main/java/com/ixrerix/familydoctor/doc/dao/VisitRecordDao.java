package com.ixrerix.familydoctor.doc.dao;

import com.ixrerix.familydoctor.doc.bean.VisitRecord;

/**
 * 咨询记录表
 */
public interface VisitRecordDao extends DAO<VisitRecord> {
}
