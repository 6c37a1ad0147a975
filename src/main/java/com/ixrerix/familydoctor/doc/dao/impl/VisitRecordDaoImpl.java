/*
 * Tells whether any VisitRecord row matches a where clause given by the caller, using the database
 * handle inherited from DAOImpl.
 */
package com.ixrerix.familydoctor.doc.dao.impl;

import android.content.Context;
import android.database.Cursor;

import com.ixrerix.familydoctor.doc.bean.VisitRecord;
import com.ixrerix.familydoctor.doc.dao.VisitRecordDao;

public class VisitRecordDaoImpl extends DAOImpl<VisitRecord> implements VisitRecordDao {

	public VisitRecordDaoImpl(Context context) {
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
			result = database.query(false, "VisitRecord", null, sql, selectionArgs, null, null, null, null);
			count = result.getCount();
			if (count == 0) {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			// Runs on every exit, including both false returns, so the cursor and the inherited
			// database are closed after each call; an exception gives false, like no match.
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
