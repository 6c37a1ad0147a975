/*
 * Tells whether any ResidentInfo row matches a where clause given by the caller, using the
 * database handle inherited from DAOImpl.
 */
package com.ixrerix.familydoctor.doc.dao.impl;

import android.content.Context;
import android.database.Cursor;

import com.ixrerix.familydoctor.doc.bean.ResidentInfoBean;
import com.ixrerix.familydoctor.doc.dao.ResidentInfoDao;

public class ResidentInfoDaoImpl extends DAOImpl<ResidentInfoBean> implements ResidentInfoDao {

	public ResidentInfoDaoImpl(Context context) {
		super(context);
	}

	@Override
	public boolean getTab(String sql, String[] selectionArgs) {
		int count = 0;
		Cursor result = null;
		try {
			// result读取数据的光标对象
			// sql:查询条件
			// selectionArgs:sql语句执行的参数值
			result = database.query(false, "ResidentInfo", null, sql, selectionArgs, null, null, null, null);
			// Any exception from the query or the count also returns false, so false means either
			// no match or failure. The finally block then closes the cursor and the inherited
			// database on every path.
			count = result.getCount();
			if (count == 0) {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (result != null) {
				result.close();
			}
			if (database != null) {
				database.close();
			}
		}


		return true;
	}
}
