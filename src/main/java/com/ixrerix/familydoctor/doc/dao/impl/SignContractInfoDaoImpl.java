/*
 * Tells whether any SignContractInfo row matches a where clause given by the caller, using the
 * database handle inherited from DAOImpl.
 */
package com.ixrerix.familydoctor.doc.dao.impl;

import android.content.Context;
import android.database.Cursor;

import com.ixrerix.familydoctor.doc.bean.SignContractInfoBean;
import com.ixrerix.familydoctor.doc.dao.SignContractInfoDao;

public class SignContractInfoDaoImpl extends DAOImpl<SignContractInfoBean> implements SignContractInfoDao {

	public SignContractInfoDaoImpl(Context context) {
		super(context);
	}

	@Override
	public boolean getTab(String sql, String[] selectionArgs) {
		int count = 0;
		try {
			// result读取数据的光标对象
			// sql:查询条件
			// selectionArgs:sql语句执行的参数值
			Cursor result = database.query(false, "SignContractInfo", null, sql, selectionArgs, null, null, null, null);
			count = result.getCount();
			// The cursor is closed right after counting, so the finally block only closes the
			// inherited database. An exception still yields false, the same as no match.
			result.close();
			if (count == 0) {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (database != null) {
				database.close();
			}
		}


		return true;
	}
}
