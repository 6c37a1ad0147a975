/*
 * Checks whether any BloodPressure row matches a caller's WHERE clause, using the inherited
 * database handle and closing both the cursor and that handle before returning.
 */
package com.ixrerix.familydoctor.doc.dao.impl;

import android.content.Context;
import android.database.Cursor;

import com.ixrerix.familydoctor.doc.bean.BloodPressure;
import com.ixrerix.familydoctor.doc.dao.BloodPressureDao;

public class BloodPressureDaoImpl extends DAOImpl<BloodPressure> implements
        BloodPressureDao {

    public BloodPressureDaoImpl(Context context) {
        super(context);
    }

    @Override
    public boolean getTab(String selection,String[] selectionArgs) {
        try {
            String tableName = "BloodPressure";
            // The cursor is scoped to this block, so the inner finally below can close it without
            // a null check.
            Cursor cursor = database.query(false, tableName, null, selection, selectionArgs, null, null, null, null);
            try {
                if (cursor.getCount() == 0) {
                    return false;
                }
                return true;
            } finally {
                // Runs before the outer finally, so the cursor closes before the database does.
                cursor.close();
            }
        } catch (Exception e) {
            // a failed query counts as no match
        } finally {
            // Runs on every path, including both early returns.
            if (database != null)
                database.close();
        }

        // Reached only when the query or the count threw.
        return false;
    }
}
