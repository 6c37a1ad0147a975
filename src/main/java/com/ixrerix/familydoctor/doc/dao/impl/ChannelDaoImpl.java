/*
 * Reports whether any NewsCategory row matches a caller's WHERE clause, reading through the
 * database handle inherited from DAOImpl and closing it after the check.
 */
package com.ixrerix.familydoctor.doc.dao.impl;

import android.content.Context;
import android.database.Cursor;

import com.ixrerix.familydoctor.doc.bean.NewsCategory;
import com.ixrerix.familydoctor.doc.dao.ChannelDao;

public class ChannelDaoImpl extends DAOImpl<NewsCategory> implements ChannelDao {

    public ChannelDaoImpl(Context context) {
        super(context);
    }

    @Override
    public boolean getTab(String selection, String[] selectionArgs) {
        // Declared outside try as null so the finally can tell whether the query produced a
        // cursor.
        Cursor cursor = null;
        try {
            String tableName = "NewsCategory";
            cursor = database.query(false, tableName, null, selection, selectionArgs, null, null, null, null);
            // One or more matching rows gives true; zero gives false.
            if (cursor.getCount() == 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            // a failed query counts as no match
        } finally {
            if (cursor != null)
                cursor.close();
            if (database != null)
                database.close();
        }

        // Reached only after an exception, which counts as no match.
        return false;
    }

}
