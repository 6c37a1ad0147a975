package com.ixrerix.familydoctor.doc.dao;

import com.ixrerix.familydoctor.doc.bean.BloodGlucose;

/**
 * 血糖记录表
 */
public interface BloodGlucoseDao extends DAO<BloodGlucose> {
}
