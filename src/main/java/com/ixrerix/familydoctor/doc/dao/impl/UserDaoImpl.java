package com.ixrerix.familydoctor.doc.dao.impl;

import android.content.Context;
import android.database.Cursor;

import com.ixrerix.familydoctor.doc.bean.UserBean;
import com.ixrerix.familydoctor.doc.dao.UserDao;

public class UserDaoImpl extends DAOImpl<UserBean.DataBean> implements UserDao {

	public UserDaoImpl(Context context) {
		super(context);
	}

	/**
	 * Returns true only when at least one User row matches the where clause. Any exception
	 * also gives false, so false covers both no rows and failure.
	 */
	@Override
	public boolean getTab(String sql, String[] selectionArgs) {
		int count = 0;
		Cursor result = null;
		try {
			// result读取数据的光标对象
			// sql:查询条件
			// selectionArgs:sql语句执行的参数值
			result = database.query(false, "User", null, sql, selectionArgs, null, null, null, null);
			count = result.getCount();
			if (count == 0) {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			// cursor and database are closed whether the query matched, found nothing or threw.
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
