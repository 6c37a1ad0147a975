package com.ixrerix.familydoctor.doc.dao;

import com.ixrerix.familydoctor.doc.bean.BloodPressure;

/**
 * 血压记录表
 */
public interface BloodPressureDao extends DAO<BloodPressure> {
}
