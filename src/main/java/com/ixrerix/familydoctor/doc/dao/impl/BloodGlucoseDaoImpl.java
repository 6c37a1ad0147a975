/*
 * Checks whether any BloodGlucose row matches a caller's WHERE clause, using the database handle
 * inherited from DAOImpl and closing that handle after each check.
 */
package com.ixrerix.familydoctor.doc.dao.impl;

import android.content.Context;
import android.database.Cursor;

import com.ixrerix.familydoctor.doc.bean.BloodGlucose;
import com.ixrerix.familydoctor.doc.dao.BloodGlucoseDao;

public class BloodGlucoseDaoImpl extends DAOImpl<BloodGlucose> implements
        BloodGlucoseDao {

    public BloodGlucoseDaoImpl(Context context) {
        super(context);
    }

    @Override
    public boolean getTab(String selection,String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Each ? in selection takes the next selectionArgs entry, so "name=?" with {"x"}
            // matches rows whose name is x.
            cursor = database.query(false, "BloodGlucose", null, selection, selectionArgs, null, null, null, null);
            if (cursor.getCount() == 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            // a failed query counts as no match
        } finally {
            // Cursor stays null if the query threw, so the null check avoids a second exception
            // here.
            if (cursor != null)
                cursor.close();
            if (database != null)
                database.close();
        }

        // Reached only after an exception, which is reported as no match.
        return false;
    }

}
